/*
 * Part of the server replacement (the app's backend can't be had here): the car catalogue (brands,
 * factories with their series, model years and models, read from catalog.json) and the enquiries
 * made on it: create, list by status and page, put a quoted part into the cart. Quoting and
 * cancelling are the back office's, here methods that tests call.
 */
package com.valrivik.server;

import com.google.gson.reflect.TypeToken;
import com.valrivik.server.AutoPartsServer.Fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class Catalog {

	/** Enquiries per page of xjdList. */
	static final int PAGE_SIZE = 10;

	static class Brand {
		String brand_id, brand_name, brand_char, hxname;
		List<Factory> factories;
	}

	static class Factory {
		String factory_id, factory_name;
		List<Car> data;
	}

	static class Car {
		String car_id, car_name;
		List<Year> years;
	}

	static class Year {
		String year_id, year_name;
		List<Model> models;
	}

	static class Model {
		String model_id, model_name;
	}

	private final AutoPartsServer server;
	/** In the data file's order, which is not the order of the brands' letters. */
	final List<Brand> brands;

	Catalog(AutoPartsServer server) {
		this.server = server;
		try (Reader in = new InputStreamReader(Catalog.class.getResourceAsStream("/catalog.json"), StandardCharsets.UTF_8)) {
			brands = AutoPartsServer.GSON.fromJson(in, new TypeToken<List<Brand>>() {}.getType());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// One logo for every brand, at the server's own address: the app's image loader does not
		// take the proxy setting.
		try (InputStream logo = Catalog.class.getResourceAsStream("/brand.png")) {
			server.page("/images/brand.png", "image/png", logo.readAllBytes());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		server.route("/api/car/brand", request -> {
			server.user(request);
			String image = "http://127.0.0.1:" + server.port() + "/images/brand.png";
			List<Map<String, String>> result = new ArrayList<>();
			for (Brand brand : brands) {
				result.add(map("brand_id", brand.brand_id, "brand_name", brand.brand_name, "image", image,
						"brand_char", brand.brand_char));
			}
			return result;
		});
		server.route("/api/car/series", request -> {
			server.user(request);
			List<Map<String, Object>> result = new ArrayList<>();
			for (Factory factory : brand(request).factories) {
				List<Map<String, String>> cars = new ArrayList<>();
				for (Car car : factory.data) {
					cars.add(map("car_id", car.car_id, "car_name", car.car_name));
				}
				result.add(map("factory_id", factory.factory_id, "factory_name", factory.factory_name, "data", cars));
			}
			return result;
		});
		server.route("/api/car/year", request -> {
			server.user(request);
			List<Map<String, String>> result = new ArrayList<>();
			for (Year year : car(request).years) {
				result.add(map("year_id", year.year_id, "year_name", year.year_name));
			}
			return result;
		});
		server.route("/api/car/model", request -> {
			server.user(request);
			return year(request).models;
		});
		server.route("/api/enquiry/add", this::addEnquiry);
		server.route("/api/enquiry/list", this::enquiries);
		server.route("/api/cart/add", this::addToCart);
	}

	@SuppressWarnings("unchecked")
	private static <V> Map<String, V> map(Object... pairs) {
		Map<String, V> map = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], (V) pairs[i + 1]);
		}
		return map;
	}

	/** The item whose id is wanted; refused with the message when there is none. */
	private static <T> T find(List<T> items, Function<T, String> id, String wanted, String refusal) throws Fail {
		for (T item : items) {
			if (id.apply(item).equals(wanted)) {
				return item;
			}
		}
		throw new Fail(refusal);
	}

	private Brand brand(Request request) throws Fail {
		return find(brands, brand -> brand.brand_id, request.param("brand_id"), "请选择品牌");
	}

	private Car car(Request request) throws Fail {
		Factory factory = find(brand(request).factories, each -> each.factory_id, request.param("factory_id"), "请选择车系");
		return find(factory.data, each -> each.car_id, request.param("car_id"), "请选择车系");
	}

	private Year year(Request request) throws Fail {
		return find(car(request).years, each -> each.year_id, request.param("year_id"), "请选择年款");
	}

	private Object addEnquiry(Request request) throws Fail {
		User user = server.user(request);
		Brand brand = brand(request);
		Model model = find(year(request).models, each -> each.model_id, request.param("model_id"), "车型不存在");
		if (request.param("part_name").trim().isEmpty()) {
			throw new Fail("配件名称不能为空");
		}
		User.Enquiry enquiry = new User.Enquiry();
		enquiry.pid = server.next();
		enquiry.addtime = AutoPartsServer.now();
		enquiry.icode = "XJ" + enquiry.addtime.replaceAll("\\D", "").substring(0, 8) + enquiry.pid;
		enquiry.modelstr = request.param("model_str");
		enquiry.pname = request.param("part_name");
		enquiry.hxname = brand.hxname;
		enquiry.servername = brand.brand_name + "客服";
		enquiry.vin_code = request.param("vin_code");
		enquiry.oe_code = request.param("oe_code");
		enquiry.content = request.param("content");
		enquiry.quality = "1".equals(request.param("quality_flg")) ? "原厂件" : "不限品质";
		enquiry.brand_id = request.param("brand_id");
		enquiry.factory_id = request.param("factory_id");
		enquiry.car_id = request.param("car_id");
		enquiry.year_id = request.param("year_id");
		enquiry.model_id = model.model_id;
		user.enquiries.add(0, enquiry);
		return "询价成功";
	}

	/** inquiry_flg 0 gives every status, 1 to 3 only that piflg; newest first, PAGE_SIZE a page. */
	private Object enquiries(Request request) throws Fail {
		User user = server.user(request);
		String flag = request.param("inquiry_flg");
		List<User.Enquiry> matching = new ArrayList<>();
		for (User.Enquiry enquiry : user.enquiries) {
			if ("0".equals(flag) || enquiry.piflg.equals(flag)) {
				matching.add(enquiry);
			}
		}
		if (!request.param("page").matches("[1-9][0-9]{0,5}")) {
			throw new Fail("页码错误");
		}
		int from = (Integer.parseInt(request.param("page")) - 1) * PAGE_SIZE;
		return from >= matching.size() ? new ArrayList<>()
				: matching.subList(from, Math.min(from + PAGE_SIZE, matching.size()));
	}

	private Object addToCart(Request request) throws Fail {
		User user = server.user(request);
		User.Enquiry enquiry = enquiry(user, request.param("part_id"));
		if (enquiry == null) {
			throw new Fail("询价单不存在");
		}
		if (!"2".equals(enquiry.piflg)) {
			throw new Fail("该询价单未报价");
		}
		for (User.CartLine line : user.cart) {
			if (line.pid.equals(enquiry.pid)) {
				line.number++;
				return "添加成功";
			}
		}
		User.CartLine line = new User.CartLine();
		line.shoppingid = server.next();
		line.pid = enquiry.pid;
		line.partname = enquiry.pname;
		line.modelstr = enquiry.modelstr;
		line.price = enquiry.piflgstr;
		line.quality = enquiry.quality;
		line.hxname = enquiry.hxname;
		user.cart.add(line);
		return "添加成功";
	}

	private static User.Enquiry enquiry(User user, String pid) {
		for (User.Enquiry enquiry : user.enquiries) {
			if (enquiry.pid.equals(pid)) {
				return enquiry;
			}
		}
		return null;
	}

	/** Back office: quotes the part of an enquiry; piflgstr becomes the price, e.g. "120.00". */
	public User.Enquiry quote(User user, String pid, String price) {
		synchronized (server) {
			User.Enquiry enquiry = enquiry(user, pid);
			enquiry.piflg = "2";
			enquiry.piflgstr = price;
			return enquiry;
		}
	}

	/** Back office: cancels an enquiry with the reason the shop is shown. */
	public User.Enquiry cancel(User user, String pid, String reason) {
		synchronized (server) {
			User.Enquiry enquiry = enquiry(user, pid);
			enquiry.piflg = "3";
			enquiry.piflgstr = "已作废";
			enquiry.cancelreason = reason;
			return enquiry;
		}
	}
}
