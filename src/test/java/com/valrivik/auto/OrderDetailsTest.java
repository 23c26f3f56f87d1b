/*
 * Tests the order details screen and the chat buttons. Orders are made through the server,
 * sometimes paid with payment way 2 and shipped by the server. The details screen is opened with
 * the order code and a STATE extra, and its fields are read only once the order number appears.
 * The checks cover which texts and buttons each status shows, the goods list reached from the
 * details, a missing order whose buttons do nothing, and chat buttons that open the service chat
 * only when the order's cart line carried an hxname.
 */
package com.valrivik.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.valrivik.server.User;

import java.util.List;

import org.junit.Test;

public class OrderDetailsTest extends OrderAppTest {

	/** The details screen of an order as a list opens it, once the order has come. */
	private static OrderDetailsActiity details(String code, String state) {
		// The screen fills in only after its request returns, so the helper waits for the order
		// number before any test reads the screen.
		OrderDetailsActiity screen = open(OrderDetailsActiity.class, "OrderNumber", code, "STATE", state);
		waitFor(() -> text(screen.getWindow().getDecorView(), R.id.tv_cfmo_orderNumber).equals(code));
		return screen;
	}

	private static int shown(View root, int id) {
		return root.findViewById(id).getVisibility();
	}

	@Test
	public void detailsShowTheOrderAsItsStatusDecidesAndTheGoodsListEveryPart() throws Exception {
		User user = signedIn();
		// The total is 2×12.50 + 30.00 + 3×8.00 + 20.00 = 99.00, and the part count is 2+1+3+1 =
		// 7; the screen must show these as ￥99.00 and 共7件.
		String code = order(user, "周五前送到", line(user, "大众 帕萨特 2016款", "前刹车片", "12.50", 2, ""),
				line(user, "大众 帕萨特 2016款", "雨刮片", "30.00", 1, ""), line(user, "丰田 卡罗拉 2014款", "机油", "8.00", 3, ""),
				line(user, "丰田 卡罗拉 2014款", "火花塞", "20.00", 1, ""));
		OrderDetailsActiity unpaidScreen = details(code, "PAY");
		View unpaid = unpaidScreen.getWindow().getDecorView();
		assertEquals(List.of("待付款", "王师傅", "13900001111", "杭州市西湖区文三路1号", "周五前送到", "共7件", "￥99.00"),
				List.of(text(unpaid, R.id.tv_cfmo_payState), text(unpaid, R.id.tv_cfmo_userName),
						text(unpaid, R.id.tv_cfmo_userPhone), text(unpaid, R.id.tv_cfmo_userAddress),
						text(unpaid, R.id.tv_cfo_remark), text(unpaid, R.id.tv_sum), text(unpaid, R.id.tv_ods_price)));
		// Only the first and third goods rows are checked here: the front pads and the oil.
		assertEquals(List.of("前刹车片", "￥12.50×2", "机油", "￥8.00×3"), List.of(text(unpaid, R.id.tv_od_name1),
				text(unpaid, R.id.tv_od_countPrice1), text(unpaid, R.id.tv_od_name3), text(unpaid, R.id.tv_od_countPrice3)));
		// An unpaid order shows only the pay button; the payment way, the delivery time and the
		// paid details stay hidden.
		assertEquals(List.of(View.GONE, View.GONE, View.VISIBLE, View.GONE), List.of(shown(unpaid, R.id.tv_payment),
				shown(unpaid, R.id.tv_deliveryTime), shown(unpaid, R.id.tv_ods_pay), shown(unpaid, R.id.tv_ods_payDetails)));

		click(unpaid, R.id.re_order_details);
		Intent goodsIntent = next(unpaidScreen);
		OrderListShopListActivity goods = open(OrderListShopListActivity.class, goodsIntent);
		ListView list = (ListView) goods.findViewById(R.id.lv_commodity);
		assertEquals("共7件", text(goods.getWindow().getDecorView(), R.id.tv_app_right));
		// The adapter counts 2 because the goods are grouped by car model. texts then gives each
		// model followed by its parts' name, price, quality and number.
		waitFor(() -> list.getAdapter().getCount() == 2);
		layout();
		assertEquals(List.of("大众 帕萨特 2016款", "前刹车片", "￥12.50", "原厂", "x2", "雨刮片", "￥30.00", "原厂", "x1",
				"丰田 卡罗拉 2014款", "机油", "￥8.00", "原厂", "x3", "火花塞", "￥20.00", "原厂", "x1"), texts(list));

		// The order is paid with way 2, which the details later show as 线下支付; shipping it then
		// moves the order to 待收货.
		call(user, R.string.aliypay, "order_num", code, "payment", "2", "phone_num", "");
		server.orders.ship(user, code);
		User.Order order = find(user, code);
		View shipped = details(code, "FINISH").getWindow().getDecorView();
		// The paid amount reads ￥99.0, while the unpaid price read ￥99.00.
		assertEquals(List.of("待收货", "支付方式         线下支付", "配送方式         物流配送", "发货时间         " + order.delivertime,
				order.paytime, "已付款:￥99.0"), List.of(text(shipped, R.id.tv_cfmo_payState), text(shipped, R.id.tv_payment),
						text(shipped, R.id.tv_logistics), text(shipped, R.id.tv_deliveryTime),
						text(shipped, R.id.tv_ods_payTime), text(shipped, R.id.tv_ods_payDetails)));
		assertEquals(View.GONE, shown(shipped, R.id.tv_ods_pay));

		// This order is paid but not shipped and has an empty remark, so it shows 无 and the
		// payment way but no logistics row.
		String other = order(user, "", line(user, "丰田 卡罗拉 2014款", "机油", "8.00", 1, ""));
		call(user, R.string.aliypay, "order_num", other, "payment", "2", "phone_num", "");
		View paid = details(other, "FINISH").getWindow().getDecorView();
		assertEquals(List.of("待发货", "无", View.VISIBLE, View.GONE), List.of(text(paid, R.id.tv_cfmo_payState),
				text(paid, R.id.tv_cfo_remark), shown(paid, R.id.tv_payment), shown(paid, R.id.tv_logistics)));

		// A new sign-in gives a user who does not own code, so the server answers 订单不存在.
		signedIn();
		OrderDetailsActiity missing = open(OrderDetailsActiity.class, "OrderNumber", code, "STATE", "FINISH");
		awaitToast("订单不存在");
		// With no order come, its goods row, pay and chat buttons do nothing.
		View none = missing.getWindow().getDecorView();
		// tv_app_right is this screen's chat button, as the chat test below shows.
		for (int id : new int[] { R.id.re_order_details, R.id.tv_ods_pay, R.id.tv_app_right }) {
			click(none, id);
		}
		assertEquals(null, shadowOf(missing).getNextStartedActivity());
		assertFalse(missing.isFinishing());
	}

	@Test
	public void chatFromAnOrderOpensTheServiceChatOrSaysTheServiceIsBusy() {
		User user = signedIn();
		String served = order(user, "", line(user, "大众 帕萨特 2016款", "前刹车片", "12.50", 2, "kf_vw"));
		String waiting = order(user, "", line(user, "大众 帕萨特 2016款", "雨刮片", "30.00", 1, ""));
		// NO 1 opens the all-orders tab.
		OrderListActivty screen = open(OrderListActivty.class, "NO", "1");
		ListView all = (ListView) screen.findViewById(R.id.lv_odr_all);
		waitFor(() -> ((HeaderViewListAdapter) all.getAdapter()).getWrappedAdapter().getCount() == 2);
		layout();
		// Orders list newest first, so waiting (made last) is row 0. Its line had no hxname, so
		// chat only reports a busy service. The served order's line carried kf_vw, so chat opens
		// with that id.
		assertEquals(waiting, text(row(all, 0), R.id.tv_opf_orderNo));
		click(row(all, 0), R.id.tv_opf_chat);
		assertEquals("客服正忙,请稍候再试", toast());
		click(row(all, 1), R.id.tv_opf_chat);
		Intent chat = next(screen);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("kf_vw", chat.getStringExtra("userId"));

		OrderDetailsActiity details = details(served, "PAY");
		click(details.getWindow().getDecorView(), R.id.tv_app_right);
		chat = next(details);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("kf_vw", chat.getStringExtra("userId"));
		click(details(waiting, "PAY").getWindow().getDecorView(), R.id.tv_app_right);
		// The details screen's busy message is shorter than the list's 客服正忙,请稍候再试.
		assertEquals("客服正忙", toast());
	}
}
