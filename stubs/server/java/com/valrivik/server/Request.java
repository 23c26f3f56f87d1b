/*
 * Part of the server replacement (the app's backend can't be had here): one form POST, urlencoded
 * or multipart, as the app sends it.
 */
package com.valrivik.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Request {

	public final String path;
	public final Map<String, String> params = new HashMap<>();
	/** Multipart file parts by field name. */
	public final Map<String, byte[]> files = new HashMap<>();

	Request(HttpExchange exchange) throws IOException {
		path = exchange.getRequestURI().getPath();
		byte[] body = readAll(exchange.getRequestBody());
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
		} else {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				}
			}
		}
	}

	/** The parameter's value, or "" when it was not sent. */
	public String param(String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}

	private void parseMultipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headerStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, headerStart);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
			String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			String name = headers.replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename=")) {
				files.put(name, content);
			} else {
				params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			start = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
