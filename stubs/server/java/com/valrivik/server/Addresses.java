/*
 * Part of the server replacement (the app's backend can't be had here): receiving addresses
 * (list, add, update, delete, set default) and the regions (province, city, county) they are picked
 * from, read from regions.json.
 */
package com.valrivik.server;

import com.google.gson.reflect.TypeToken;
import com.valrivik.server.AutoPartsServer.Fail;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Addresses {

	/** A region; counties have no children. */
	static class Area {
		String areaid, areaname;
		List<Area> children;
	}

	private final AutoPartsServer server;
	private final List<Area> provinces;

	Addresses(AutoPartsServer server) {
		this.server = server;
		try (Reader in = new InputStreamReader(Addresses.class.getResourceAsStream("/regions.json"),
				StandardCharsets.UTF_8)) {
			provinces = AutoPartsServer.GSON.fromJson(in, new TypeToken<List<Area>>() {
			}.getType());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		server.route("/api/area/province", request -> areas(provinces));
		server.route("/api/area/children", this::children);
		server.route("/api/address/list", this::list);
		server.route("/api/address/add", this::add);
		server.route("/api/address/update", this::update);
		server.route("/api/address/delete", this::delete);
		server.route("/api/address/setDefault", this::setDefault);
	}

	/** The user's default receiving address, or null when there is none. */
	User.Address defaultAddress(User user) {
		for (User.Address address : user.addresses) {
			if (address.isdefault) {
				return address;
			}
		}
		return null;
	}

	private static List<Map<String, String>> areas(List<Area> list) {
		List<Map<String, String>> result = new ArrayList<>();
		for (Area area : list) {
			Map<String, String> row = new LinkedHashMap<>();
			row.put("areaid", area.areaid);
			row.put("areaname", area.areaname);
			result.add(row);
		}
		return result;
	}

	private static Area find(List<Area> list, String id) {
		for (Area area : list == null ? new ArrayList<Area>() : list) {
			Area found = area.areaid.equals(id) ? area : find(area.children, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The cities of a province or the counties of a city; a county has none, which is a refusal. */
	private Object children(Request request) throws Fail {
		Area area = find(provinces, request.param("areaid"));
		if (area == null) {
			throw new Fail("地区不存在");
		}
		if (area.children == null || area.children.isEmpty()) {
			throw new Fail("没有下级地区");
		}
		return areas(area.children);
	}

	private Object list(Request request) throws Fail {
		User user = server.user(request);
		if (user.addresses.isEmpty()) {
			throw new Fail("暂无收货地址");
		}
		List<User.Address> ordered = new ArrayList<>(user.addresses);
		User.Address first = defaultAddress(user);
		if ("1".equals(request.param("topdefault")) && first != null) {
			ordered.remove(first);
			ordered.add(0, first);
		}
		List<Map<String, String>> result = new ArrayList<>();
		for (User.Address a : ordered) {
			Map<String, String> row = new LinkedHashMap<>();
			row.put("addr_id", a.addr_id);
			row.put("addr_name", a.addr_name);
			row.put("addr_phone", a.addr_phone);
			row.put("province_id", a.province_id);
			row.put("province_name", a.province_name);
			row.put("city_id", a.city_id);
			row.put("city_name", a.city_name);
			row.put("county_id", a.county_id);
			row.put("county_name", a.county_name);
			row.put("address", a.address);
			row.put("addr_info", a.address);
			row.put("isdefault", a.isdefault ? "1" : "0");
			result.add(row);
		}
		return result;
	}

	/** Takes the form's fields into the address; a field left empty or an unknown county is refused. */
	private void fill(User.Address a, Request request) throws Fail {
		Area county = find(provinces, request.param("county_id"));
		if (request.param("name").trim().isEmpty() || request.param("phone").length() < 11
				|| request.param("address").trim().length() < 5) {
			throw new Fail("收货地址信息不完整");
		}
		if (county == null || county.children != null) {
			throw new Fail("请选择省市");
		}
		a.addr_name = request.param("name");
		a.addr_phone = request.param("phone");
		a.province_id = request.param("province_id");
		a.province_name = request.param("province_name");
		a.city_id = request.param("city_id");
		a.city_name = request.param("city_name");
		a.county_id = county.areaid;
		a.county_name = county.areaname;
		a.address = request.param("address");
	}

	private Object add(Request request) throws Fail {
		User user = server.user(request);
		User.Address a = new User.Address();
		fill(a, request);
		a.addr_id = server.next();
		// A user's first address becomes the default.
		a.isdefault = user.addresses.isEmpty();
		user.addresses.add(a);
		return "添加成功";
	}

	private User.Address address(User user, Request request) throws Fail {
		for (User.Address a : user.addresses) {
			if (a.addr_id.equals(request.param("addrid"))) {
				return a;
			}
		}
		throw new Fail("收货地址不存在");
	}

	private Object update(Request request) throws Fail {
		User user = server.user(request);
		fill(address(user, request), request);
		return "修改成功";
	}

	private Object delete(Request request) throws Fail {
		User user = server.user(request);
		User.Address a = address(user, request);
		user.addresses.remove(a);
		// The default passes to the first remaining address.
		if (a.isdefault && !user.addresses.isEmpty()) {
			user.addresses.get(0).isdefault = true;
		}
		return "删除成功";
	}

	private Object setDefault(Request request) throws Fail {
		User user = server.user(request);
		User.Address target = address(user, request);
		if ("1".equals(request.param("isdefault"))) {
			for (User.Address a : user.addresses) {
				a.isdefault = a == target;
			}
		}
		Map<String, String> result = new LinkedHashMap<>();
		result.put("addr_id", target.addr_id);
		result.put("isdefault", target.isdefault ? "1" : "0");
		return result;
	}
}
