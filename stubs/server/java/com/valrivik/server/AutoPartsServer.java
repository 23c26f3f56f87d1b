/*
 * The server replacement: stands in for the app's backend, which can't be had here. A small
 * working server (JDK HttpServer on 127.0.0.1 and a free port) that keeps accounts, enquiries,
 * carts, orders, addresses and shop data in memory and reads its car catalogue and regions from
 * its data files. The app reaches it unchanged through the JVM's proxy setting (useAsProxy):
 * requests for http://ga.autoparts.example/... arrive here and are routed by path.
 * Replies are {"flag":"0","result":...}, or {"flag":"1","result":"<message>"} on a refusal, and
 * "999999" as the result when a call's token_id is unknown.
 * What a back office does (quote an enquiry, ship an order, ...) is a method that tests call.
 */
package com.valrivik.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AutoPartsServer {

	/** A refusal: becomes {"flag":"1","result":message}. */
	public static class Fail extends Exception {
		public Fail(String message) {
			super(message);
		}
	}

	/** Answers one API path with the reply's result. */
	public interface Route {
		Object handle(Request request) throws Fail;
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

	private static AutoPartsServer running;

	private final HttpServer http;
	private final Map<String, Route> routes = new HashMap<>();
	private final Map<String, Object[]> pages = new HashMap<>();
	/** Accounts by phone number. */
	public final Map<String, User> users = new LinkedHashMap<>();
	private int sequence = 1000;
	/** While set, every request is answered 503, as when the server or the network is down. */
	public volatile boolean down;

	public final Accounts accounts = new Accounts(this);
	public final Catalog catalog = new Catalog(this);
	public final Orders orders = new Orders(this);
	public final Addresses addresses = new Addresses(this);
	public final Stores stores = new Stores(this);

	private AutoPartsServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	/** The one server of this JVM, started on first use, with the JVM's proxy pointed at it. */
	public static synchronized AutoPartsServer get() {
		if (running == null) {
			try {
				running = new AutoPartsServer();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.out.println("[server] listening on 127.0.0.1:" + running.port());
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(running.port()));
		}
		return running;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	void route(String path, Route route) {
		routes.put(path, route);
	}

	/** Serves a fixed text or file body at a path (pages the app opens or downloads). */
	void page(String path, String contentType, String body) {
		page(path, contentType, body.getBytes(StandardCharsets.UTF_8));
	}

	void page(String path, String contentType, byte[] body) {
		pages.put(path, new Object[] { contentType, body });
	}

	/** The account of the call's token_id; an unknown token is refused with "999999". */
	User user(Request request) throws Fail {
		String token = request.param("token_id");
		for (User user : users.values()) {
			if (user.token != null && user.token.equals(token)) {
				return user;
			}
		}
		throw new Fail("999999");
	}

	/** A new number, unique within this server. */
	synchronized String next() {
		return String.valueOf(++sequence);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private synchronized void serve(HttpExchange exchange) throws IOException {
		Request request = new Request(exchange);
		Object[] page = pages.get(request.path);
		Route route = routes.get(request.path);
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		if (down) {
			status = 503;
			body = "down".getBytes(StandardCharsets.UTF_8);
		} else if (page != null) {
			type = (String) page[0];
			body = (byte[]) page[1];
		} else if (route == null) {
			status = 404;
			body = ("no such path " + request.path).getBytes(StandardCharsets.UTF_8);
		} else {
			Map<String, Object> reply = new LinkedHashMap<>();
			try {
				Object result = route.handle(request);
				reply.put("flag", "0");
				reply.put("result", result);
			} catch (Fail fail) {
				reply.put("flag", "1");
				reply.put("result", fail.getMessage());
			}
			body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
