/*
 * Part of the server replacement (the app's backend can't be had here): the cart (its lines come
 * from addShopCart in Catalog), settling it, confirming an order, paying it (offline payment marks
 * it paid; Alipay and WeChat get the order data their apps need and leave it unpaid until their
 * own notice, which a stand-in never sends), and the orders by status with their details.
 * Shipping an order is the back office's: ship().
 */
package com.valrivik.server;

import com.valrivik.server.AutoPartsServer.Fail;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Orders {

	/** Orders per page of orderTypeList. */
	public static final int PAGE_SIZE = 10;
	/** Status labels by User.Order.status. */
	static final String[] STATUS = { "", "待付款", "待发货", "待收货", "已完成" };
	static final String[] PAYMENT = { "支付宝", "微信支付", "线下支付" };

	private final AutoPartsServer server;

	Orders(AutoPartsServer server) {
		this.server = server;
		server.route("/api/cart/list", this::cartList);
		server.route("/api/cart/delete", this::cartDelete);
		server.route("/api/cart/confirm", this::cartConfirm);
		server.route("/api/cart/confirmed", this::confirmedGoods);
		server.route("/api/order/confirm", this::orderConfirm);
		server.route("/api/order/pay", this::pay);
		server.route("/api/order/list", this::orderList);
		server.route("/api/order/details", this::orderDetails);
		server.route("/api/order/goods", this::orderGoods);
	}

	/** Back office: an order awaiting shipment is sent off and now awaits receipt. */
	public void ship(User user, String orderCode) throws Fail {
		User.Order order = order(user, orderCode);
		if (order.status != 2) {
			throw new Fail("该订单不是待发货订单");
		}
		order.status = 3;
		order.delivertime = AutoPartsServer.now();
	}

	private Object cartList(Request request) throws Fail {
		List<Map<String, String>> rows = new ArrayList<>();
		for (User.CartLine line : server.user(request).cart) {
			Map<String, String> row = new LinkedHashMap<>();
			row.put("shoppingid", line.shoppingid);
			row.put("partname", line.partname);
			row.put("modelstr", line.modelstr);
			row.put("number", String.valueOf(line.number));
			row.put("price", line.price);
			row.put("qualityflg", line.quality);
			rows.add(row);
		}
		return rows;
	}

	private Object cartDelete(Request request) throws Fail {
		User user = server.user(request);
		User.CartLine line = line(user, request.param("shopping_id"));
		user.cart.remove(line);
		user.confirmed.remove(line);
		return "删除成功";
	}

	/** Keeps the chosen lines with their quantities for shopCartToGoodsList and orderConfirm. */
	private Object cartConfirm(Request request) throws Fail {
		User user = server.user(request);
		String[] ids = request.param("shopping_ids").split(",");
		String[] numbers = request.param("shopping_numbers").split(",");
		if (ids[0].isEmpty() || ids.length != numbers.length) {
			throw new Fail("请选择商品");
		}
		List<User.CartLine> lines = new ArrayList<>();
		int[] counts = new int[ids.length];
		for (int i = 0; i < ids.length; i++) {
			lines.add(line(user, ids[i]));
			try {
				counts[i] = Integer.parseInt(numbers[i]);
			} catch (NumberFormatException e) {
				counts[i] = 0;
			}
			if (counts[i] < 1) {
				throw new Fail("商品数量有误");
			}
		}
		for (int i = 0; i < ids.length; i++) {
			lines.get(i).number = counts[i];
		}
		user.confirmed.clear();
		user.confirmed.addAll(lines);
		return "结算成功";
	}

	private Object confirmedGoods(Request request) throws Fail {
		User user = server.user(request);
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("count", String.valueOf(count(user.confirmed)));
		result.put("goods", byCar(user.confirmed, line -> part("partname", line.partname, "price", line.price,
				"qualitystr", line.quality, "number", String.valueOf(line.number))));
		return result;
	}

	/** The confirmed lines named by good_ids become an order awaiting payment and leave the cart. */
	private Object orderConfirm(Request request) throws Fail {
		User user = server.user(request);
		List<String> ids = Arrays.asList(request.param("good_ids").split(","));
		List<User.CartLine> lines = new ArrayList<>();
		for (User.CartLine line : user.confirmed) {
			if (ids.contains(line.shoppingid)) {
				lines.add(line);
			}
		}
		if (lines.isEmpty() || lines.size() != ids.size()) {
			throw new Fail("订单商品有误,请重新结算");
		}
		if (request.param("addr_name").isEmpty() || request.param("addr_phone").isEmpty()
				|| request.param("address").isEmpty()) {
			throw new Fail("请填写完整的收货地址");
		}
		BigDecimal total = BigDecimal.ZERO;
		for (User.CartLine line : lines) {
			total = total.add(new BigDecimal(line.price).multiply(BigDecimal.valueOf(line.number)));
		}
		String totalfee = total.setScale(2, RoundingMode.HALF_UP).toPlainString();
		try {
			if (new BigDecimal(request.param("total")).compareTo(total) != 0) {
				throw new Fail("订单金额有误");
			}
		} catch (NumberFormatException e) {
			throw new Fail("订单金额有误");
		}
		User.Order order = new User.Order();
		order.order_code = new SimpleDateFormat("yyyyMMdd").format(new Date()) + server.next();
		order.addtime = AutoPartsServer.now();
		order.name = request.param("addr_name");
		order.phone = request.param("addr_phone");
		order.address = request.param("address");
		order.content = request.param("content");
		order.totalfee = totalfee;
		order.hxname = "";
		for (User.CartLine line : lines) {
			if (order.hxname.isEmpty() && line.hxname != null) {
				order.hxname = line.hxname;
			}
		}
		order.lines.addAll(lines);
		user.orders.add(order);
		user.cart.removeAll(lines);
		user.confirmed.removeAll(lines);
		Map<String, String> result = new LinkedHashMap<>();
		result.put("order_code", order.order_code);
		result.put("order_flg", STATUS[order.status]);
		result.put("addtime", order.addtime);
		result.put("content", order.content);
		result.put("totalfee", order.totalfee);
		return result;
	}

	/** payment 2 (offline) pays the order; 0 (Alipay) and 1 (WeChat) give their apps the order data. */
	private Object pay(Request request) throws Fail {
		User.Order order = order(server.user(request), request.param("order_num"));
		String payment = request.param("payment");
		if (order.status != 1) {
			throw new Fail("该订单已支付");
		}
		if (payment.equals("2")) {
			order.status = 2;
			order.payflg = payment;
			order.paytime = AutoPartsServer.now();
			return "支付成功";
		}
		Map<String, Object> result = new LinkedHashMap<>();
		if (payment.equals("0")) {
			result.put("order_info", "app_id=valrivik_autoparts&method=alipay.trade.app.pay&out_trade_no="
					+ order.order_code + "&total_amount=" + order.totalfee + "&subject=汽配订单"
					+ "&sign=" + sign(order));
		} else if (payment.equals("1")) {
			Map<String, String> info = new LinkedHashMap<>();
			info.put("appid", "YOUR_WECHAT_APP_ID");
			info.put("partnerid", "valrivik");
			info.put("prepayid", "wx" + order.order_code);
			info.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
			info.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			info.put("package", "Sign=WXPay");
			info.put("sign", sign(order));
			result.put("order_info", info);
		} else {
			throw new Fail("请选择支付方式");
		}
		result.put("type", payment);
		return result;
	}

	private Object orderList(Request request) throws Fail {
		User user = server.user(request);
		int flg, page;
		try {
			flg = Integer.parseInt(request.param("order_flg"));
			page = Integer.parseInt(request.param("page"));
		} catch (NumberFormatException e) {
			throw new Fail("参数有误");
		}
		if (flg < 0 || flg > 4 || page < 1) {
			throw new Fail("参数有误");
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		int skip = (page - 1) * PAGE_SIZE;
		for (int i = user.orders.size() - 1; i >= 0 && rows.size() < PAGE_SIZE; i--) {
			User.Order order = user.orders.get(i);
			if ((flg == 0 || order.status == flg) && skip-- <= 0) {
				Map<String, Object> row = head(order);
				row.put("allcount", String.valueOf(count(order.lines)));
				row.put("goods", byCar(order.lines,
						line -> part("gname", line.partname, "price", line.price, "count", String.valueOf(line.number))));
				rows.add(row);
			}
		}
		return rows;
	}

	private Object orderDetails(Request request) throws Fail {
		User.Order order = order(server.user(request), request.param("order_code"));
		Map<String, Object> result = head(order);
		result.put("name", order.name);
		result.put("phone_num", order.phone);
		result.put("address", order.address);
		result.put("payflgstr", order.payflg.isEmpty() ? "" : PAYMENT[Integer.parseInt(order.payflg)]);
		result.put("sendflg", "物流配送");
		result.put("delivertime", order.delivertime);
		result.put("content", order.content);
		result.put("paytime", order.paytime);
		result.put("gcount", String.valueOf(count(order.lines)));
		List<Map<String, String>> goods = new ArrayList<>();
		for (User.CartLine line : order.lines) {
			goods.add(part("gname", line.partname, "price", line.price, "count", String.valueOf(line.number)));
		}
		result.put("goods", goods);
		return result;
	}

	private Object orderGoods(Request request) throws Fail {
		User.Order order = order(server.user(request), request.param("order_code"));
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("goods", byCar(order.lines, line -> part("goods_name", line.partname, "goods_price", line.price,
				"quality", line.quality, "goods_number", String.valueOf(line.number))));
		return result;
	}

	/** The fields an order's row and its details share. */
	private Map<String, Object> head(User.Order order) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("order_code", order.order_code);
		row.put("addtime", order.addtime);
		row.put("order_flg", STATUS[order.status]);
		row.put("totalfee", order.totalfee);
		// Service chat stays open until the order is done; hxname is empty while no agent has it.
		row.put("server_flg", order.status < 4 ? "1" : "0");
		row.put("hxname", order.hxname);
		return row;
	}

	private User.CartLine line(User user, String shoppingId) throws Fail {
		for (User.CartLine line : user.cart) {
			if (line.shoppingid.equals(shoppingId)) {
				return line;
			}
		}
		throw new Fail("购物车中没有该商品");
	}

	private User.Order order(User user, String orderCode) throws Fail {
		for (User.Order order : user.orders) {
			if (order.order_code.equals(orderCode)) {
				return order;
			}
		}
		throw new Fail("订单不存在");
	}

	private static int count(List<User.CartLine> lines) {
		int count = 0;
		for (User.CartLine line : lines) {
			count += line.number;
		}
		return count;
	}

	private static Map<String, String> part(String... keysAndValues) {
		Map<String, String> part = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			part.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return part;
	}

	/** Lines grouped by car, in first-seen order: [{modelstr, parts: [...]}]. */
	private static List<Map<String, Object>> byCar(List<User.CartLine> lines,
			java.util.function.Function<User.CartLine, Map<String, String>> toPart) {
		Map<String, List<Map<String, String>>> cars = new LinkedHashMap<>();
		for (User.CartLine line : lines) {
			cars.computeIfAbsent(line.modelstr, car -> new ArrayList<>()).add(toPart.apply(line));
		}
		List<Map<String, Object>> goods = new ArrayList<>();
		for (Map.Entry<String, List<Map<String, String>>> car : cars.entrySet()) {
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("modelstr", car.getKey());
			row.put("parts", car.getValue());
			goods.add(row);
		}
		return goods;
	}

	private static String sign(User.Order order) {
		return Integer.toHexString((order.order_code + order.totalfee).hashCode());
	}
}
