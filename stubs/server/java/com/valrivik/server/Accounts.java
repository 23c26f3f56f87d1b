/*
 * Part of the server replacement (the app's backend can't be had here): accounts. SMS codes
 * (the SMS gateway is a log line plus lastSms), registering, both logins, retrieving and changing
 * the password, the app version check, the "mine" tab's counts and the about page.
 */
package com.valrivik.server;

import com.valrivik.server.AutoPartsServer.Fail;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

public class Accounts {

	/** How long an sms_token stays valid, in seconds. */
	private static final long TOKEN_AGE = 300;

	private final AutoPartsServer server;
	private final SecureRandom random = new SecureRandom();
	/** The last code sent to each phone. */
	private final Map<String, String> codes = new HashMap<>();

	/** The version the server offers, and where the app downloads it; 7 is the app's own. */
	public int version = 7;
	public String apppath = "/app/cpl.apk";

	Accounts(AutoPartsServer server) {
		this.server = server;
		server.route("/api/sms/code", this::sendCode);
		server.route("/api/user/register", this::register);
		server.route("/api/user/login", this::login);
		server.route("/api/user/retrievePwd", this::retrievePassword);
		server.route("/api/user/updatePwd", this::updatePassword);
		server.route("/api/user/allCount", this::allCount);
		server.route("/api/app/version", request -> {
			Map<String, String> result = new LinkedHashMap<>();
			result.put("vernumber", String.valueOf(version));
			result.put("apppath", apppath);
			return result;
		});
		server.page(apppath, "application/vnd.android.package-archive", "cpl.apk version " + version);
		server.page("/H5/about.html", "text/html; charset=utf-8",
				"<html><body><h3>关于我们</h3><p>汽配询价: 修理厂的配件询价与采购.</p></body></html>");
	}

	/** The "mine" tab's badges: this user's enquiries by piflg, orders by status, cart lines. */
	private Object allCount(Request request) throws Fail {
		User user = server.user(request);
		Map<String, String> result = new LinkedHashMap<>();
		result.put("iall", String.valueOf(user.enquiries.size()));
		String[] piflgs = { "inquiry", "offer", "icancel" };
		for (int i = 0; i < piflgs.length; i++) {
			String piflg = String.valueOf(i + 1);
			result.put(piflgs[i], String.valueOf(user.enquiries.stream().filter(e -> piflg.equals(e.piflg)).count()));
		}
		result.put("oall", String.valueOf(user.orders.size()));
		String[] statuses = { "paying", "deliver", "take", "finish" };
		for (int i = 0; i < statuses.length; i++) {
			int status = i + 1;
			result.put(statuses[i], String.valueOf(user.orders.stream().filter(o -> o.status == status).count()));
		}
		result.put("ocancle", "0"); // no order is ever cancelled here
		result.put("shopcount", String.valueOf(user.cart.size()));
		result.put("shopall", String.valueOf(user.cart.stream().mapToInt(line -> line.number).sum()));
		return result;
	}

	/** The SMS gateway stand-in: the last code sent to this phone, or null. */
	public String lastSms(String phone) {
		return codes.get(phone);
	}

	private Object sendCode(Request request) throws Fail {
		String phone = request.param("phone_num");
		String plain;
		try {
			plain = decrypt(request.param("sms_token"));
		} catch (Exception e) {
			throw new Fail("验证信息无效");
		}
		String[] parts = plain.split("&");
		long age = System.currentTimeMillis() / 1000 - Long.parseLong(parts[1]);
		if (!parts[0].equals(phone) || Math.abs(age) > TOKEN_AGE) {
			throw new Fail("验证信息无效");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("[sms] to " + phone + ": 验证码 " + code);
		return "验证码已发送";
	}

	private void checkCode(String phone, String code) throws Fail {
		if (code.isEmpty() || !code.equals(codes.get(phone))) {
			throw new Fail("验证码错误");
		}
		codes.remove(phone);
	}

	private Object register(Request request) throws Fail {
		String phone = request.param("phone_num");
		if (server.users.containsKey(phone)) {
			throw new Fail("该手机号已注册");
		}
		checkCode(phone, request.param("verify"));
		addAccount(phone, request.param("password"));
		return "注册成功";
	}

	/** A new shop account with its chat id; also what a back office uses to open one. */
	public User addAccount(String phone, String password) {
		User user = new User();
		user.phone = phone;
		user.password = password;
		user.hxname = "shop" + phone;
		user.hxpassword = UUID.randomUUID().toString().substring(0, 8);
		server.users.put(phone, user);
		return user;
	}

	private Object login(Request request) throws Fail {
		User user = server.users.get(request.param("phone_num"));
		if ("2".equals(request.param("logintype"))) {
			if (user == null) {
				throw new Fail("该手机号未注册");
			}
			checkCode(user.phone, request.param("verify"));
		} else if (user == null || !user.password.equals(request.param("password"))) {
			throw new Fail("账号或密码错误");
		}
		user.token = UUID.randomUUID().toString();
		Map<String, String> result = new LinkedHashMap<>();
		result.put("phone_num", user.phone);
		result.put("token_id", user.token);
		result.put("username", user.username);
		User.Address address = server.addresses.defaultAddress(user);
		result.put("addr_name", address == null ? "" : address.addr_name);
		result.put("addr_phone", address == null ? "" : address.addr_phone);
		result.put("address", address == null ? "" : address.address);
		result.put("toppic", user.shopname);
		result.put("rlegal", user.contacter);
		result.put("repair_address", user.provincename + user.cityname + user.countyname + user.shopAddress);
		result.put("repair_name", user.shopname);
		result.put("repair_contact", user.shopname.isEmpty() ? "" : user.phone);
		result.put("hxname", user.hxname);
		result.put("hxpassword", user.hxpassword);
		return result;
	}

	private Object retrievePassword(Request request) throws Fail {
		User user = server.users.get(request.param("phone_num"));
		if (user == null) {
			throw new Fail("该手机号未注册");
		}
		checkCode(user.phone, request.param("verify"));
		user.password = request.param("password");
		return "密码已重置";
	}

	private Object updatePassword(Request request) throws Fail {
		User user = server.user(request);
		if (!user.password.equals(request.param("oldpassword"))) {
			throw new Fail("原密码错误");
		}
		user.password = request.param("newpassword");
		return "密码已修改";
	}

	private static String decrypt(String token) throws Exception {
		String key;
		try (InputStream in = Accounts.class.getResourceAsStream("/sms_private_key.txt")) {
			key = new String(in.readAllBytes(), StandardCharsets.US_ASCII).trim();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		PrivateKey privateKey = KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		return new String(cipher.doFinal(Base64.getDecoder().decode(token)), StandardCharsets.UTF_8);
	}
}
