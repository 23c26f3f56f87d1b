/*
 * Part of the server replacement (the app's backend can't be had here): the shop's photos and
 * data sent after registering, kept on the account with that phone number (no token yet).
 */
package com.valrivik.server;

import com.valrivik.server.AutoPartsServer.Fail;

public class Stores {

	private final AutoPartsServer server;

	Stores(AutoPartsServer server) {
		this.server = server;
		server.route("/api/store/images", this::images);
		server.route("/api/store/details", this::details);
	}

	private User account(Request request) throws Fail {
		User user = server.users.get(request.param("phone_num"));
		if (user == null) {
			throw new Fail("该手机号未注册");
		}
		return user;
	}

	/** The photos file0..file5, in order; they replace any sent before. */
	private Object images(Request request) throws Fail {
		User user = account(request);
		if (!request.files.containsKey("file0")) {
			throw new Fail("请至少上传一张门脸照片");
		}
		user.photos.clear();
		for (int i = 0; i < 6 && request.files.containsKey("file" + i); i++) {
			user.photos.add(request.files.get("file" + i));
		}
		return "上传成功";
	}

	private Object details(Request request) throws Fail {
		User user = account(request);
		if (request.param("shopname").isEmpty() || request.param("countyid").isEmpty()) {
			throw new Fail("门店资料不完整");
		}
		user.username = request.param("username");
		user.shopname = request.param("shopname");
		user.contacter = request.param("contacter");
		user.provinceid = request.param("provinceid");
		user.provincename = request.param("provincename");
		user.cityid = request.param("cityid");
		user.cityname = request.param("cityname");
		user.countyid = request.param("countyid");
		user.countyname = request.param("countyname");
		user.shopAddress = request.param("address");
		return "门店信息提交成功";
	}
}
