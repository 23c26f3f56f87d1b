/*
 * Tests the order confirmation screen. Lines are put in the user's cart and settled through the
 * server's shopCartConfirm path. The screen is then opened with the extras the cart would send,
 * including the settled list read back from shopCartList. One test follows a confirmation through
 * the goods list and the created order to the payment screen. The other checks that an empty or
 * name-only saved address stops the order and leaves the cart as it was.
 */
package com.valrivik.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.valrivik.app.ThisApplication;
import com.valrivik.model.ShopCartModel;
import com.valrivik.server.User;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OrderConfirmTest extends OrderAppTest {

	/** The order confirmation screen as the cart opens it after settling these lines. */
	private static ConfirmOrderActivity settled(User user, String ids, String numbers, String price, String count) {
		// The settle reply is not checked here, so a refused settle shows only in what the screen
		// does afterwards.
		call(user, R.string.shopCartConfirm, "shopping_ids", ids, "shopping_numbers", numbers);
		// The list reply is read back into the app's ShopCartModel through Gson, so the screen
		// gets the typed result it would get from the network.
		ShopCartModel cart = new Gson().fromJson(call(user, R.string.shopCartList).toString(), ShopCartModel.class);
		Intent intent = new Intent(ThisApplication.getInstance(), ConfirmOrderActivity.class).putExtra("goodId", ids).putExtra("goodsPrice", price).putExtra("goodsCount", count)
				.putExtra("goosList", cart.getResult());
		return open(ConfirmOrderActivity.class, intent);
	}

	@Test
	public void confirmingShowsTheGoodsListAndCreatesTheOrderForPayment() {
		User user = signedIn();
		User.CartLine pads = line(user, "大众 帕萨特 2016款", "前刹车片", "12.50", 2, "kf_vw");
		User.CartLine oil = line(user, "丰田 卡罗拉 2014款", "机油", "30.00", 1, "kf_vw");
		savedAddress("王师傅", "13900001111", "杭州市西湖区文三路1号");
		// The price 55.00 is 2 × 12.50 + 1 × 30.00, and the count 共3件 is 2 + 1, as the cart would
		// pass them for these two lines.
		ConfirmOrderActivity screen = settled(user, pads.shoppingid + "," + oil.shoppingid, "2,1", "55.00", "共3件");
		View root = screen.getWindow().getDecorView();

		click(root, R.id.re_order_details);
		ConfirmOrderShopListActivity goods = open(ConfirmOrderShopListActivity.class, next(screen));
		View list = goods.getWindow().getDecorView();
		waitFor(() -> text(list, R.id.tv_app_right).equals("共3件"));
		layout();
		// The goods list shows each car model once, followed by its part rows: index 0 and index 5
		// are the two model headers.
		List<String> shown = texts(list.findViewById(R.id.lv_commodity));
		assertEquals("大众 帕萨特 2016款", shown.get(0));
		// Indexes 1 to 4 are the four texts of the pads row, which may come in any order.
		assertTrue(shown.toString(), shown.subList(1, 5).containsAll(List.of("前刹车片", "￥12.50", "原厂", "x2")));
		assertEquals("丰田 卡罗拉 2014款", shown.get(5));
		assertTrue(shown.toString(), shown.containsAll(List.of("机油", "￥30.00", "x1")));

		((EditText) root.findViewById(R.id.edt_cfo_remark)).setText("周五前送到");
		// Confirming is expected to create exactly one order holding the saved address, the
		// remark, the 55.00 total and the lines' hxname. It should also empty the cart and hand
		// the order code and price to the payment screen.
		click(root, R.id.tv_confirmOrder);
		Intent pay = next(screen);
		assertEquals("提交订单成功", toast());
		assertTrue(screen.isFinishing());
		assertEquals(1, user.orders.size());
		User.Order order = user.orders.get(0);
		assertEquals(order.order_code, pay.getStringExtra("OrderNumber"));
		assertEquals("￥55.00", pay.getStringExtra("OrderPrice"));
		assertEquals(List.of("王师傅", "13900001111", "杭州市西湖区文三路1号", "周五前送到", "55.00", "kf_vw"),
				List.of(order.name, order.phone, order.address, order.content, order.totalfee, order.hxname));
		// Status 1 is the unpaid state; the other tests expect the same status for orders before
		// payment.
		assertEquals(1, order.status);
		assertTrue(user.cart.isEmpty());
		View payment = open(SelectionPaymentActivity.class, pay).getWindow().getDecorView();
		assertEquals(order.order_code, text(payment, R.id.tv_orderNumber));
		assertEquals("￥55.00", text(payment, R.id.tv_payPrice));
	}

	@Test
	public void withoutAnAddressTheOrderIsRefused() {
		User user = signedIn();
		User.CartLine pads = line(user, "大众 帕萨特 2016款", "前刹车片", "12.50", 1, "");
		savedAddress("", "", "");
		ConfirmOrderActivity screen = settled(user, pads.shoppingid, "1", "12.50", "共1件");
		View root = screen.getWindow().getDecorView();
		// With no saved address, the add-address row takes the place of the address row.
		assertEquals(View.VISIBLE, root.findViewById(R.id.re_cfom_addAddress).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.re_cfom_address).getVisibility());
		click(root, R.id.tv_confirmOrder);
		assertEquals("请选择地址", toast());
		// Time is let pass so that a request still on its way would show up in user.orders before
		// it is checked.
		pass(500);
		assertTrue(user.orders.isEmpty());
		assertEquals(1, user.cart.size());

		// A saved address with only a name is no address to deliver to either.
		savedAddress("王师傅", "", "");
		root = settled(user, pads.shoppingid, "1", "12.50", "共1件").getWindow().getDecorView();
		// The toast record is cleared so the next check sees only the toast from this second
		// screen.
		ShadowToast.reset();
		click(root, R.id.tv_confirmOrder);
		assertEquals("请选择地址", toast());
		pass(500);
		assertTrue(user.orders.isEmpty());
	}
}
