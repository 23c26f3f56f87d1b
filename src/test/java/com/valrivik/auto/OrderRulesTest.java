/*
 * Tests the server's order rules, mostly through its paths and once through the cart screen. It
 * covers settling a line no longer in the cart and touching another user's lines and orders. It
 * also covers a zero quantity, ordering before settling, a total that does not match the settled
 * quantity, paging of the unpaid list, and shipping an unpaid order.
 */
package com.valrivik.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valrivik.fragment.MainShopCartFragment;
import com.valrivik.server.AutoPartsServer;
import com.valrivik.server.User;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OrderRulesTest extends OrderAppTest {

	private static String refusal(JsonObject reply) {
		// A refusal carries flag 1 and its message as the result string.
		assertEquals(reply.toString(), "1", reply.get("flag").getAsString());
		return reply.get("result").getAsString();
	}

	@Test
	public void settlingALineGoneFromTheCartIsRefusedWithTheServersMessage() {
		User user = signedIn();
		line(user, "大众 帕萨特 2016款", "前刹车片", "12.50", 1, "");
		// The cart fragment is hosted in a bare FragmentActivity, and pending transactions are run
		// at once so its view exists before it is read.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MainShopCartFragment cart = new MainShopCartFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, cart).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		View view = cart.getView();
		waitFor(() -> ((ListView) view.findViewById(R.id.lv_shopcart)).getAdapter().getCount() == 1);
		// The cart is emptied on the server after the screen loaded its one row, so the settle
		// sends an id the server no longer holds.
		user.cart.clear();
		click(view, R.id.tv_to_settle_accounts);
		awaitToast("购物车中没有该商品");
		assertEquals(null, shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void ordersKeepToTheirOwnerQuantitiesAndTotals() {
		User user = signedIn();
		User.CartLine pads = line(user, "大众 帕萨特 2016款", "前刹车片", "12.50", 1, "");
		User stranger = signedIn();
		assertEquals("购物车中没有该商品", refusal(call(stranger, R.string.shopCartConfirm, "shopping_ids",
				pads.shoppingid, "shopping_numbers", "1")));
		assertEquals("商品数量有误", refusal(call(user, R.string.shopCartConfirm, "shopping_ids", pads.shoppingid,
				"shopping_numbers", "0")));
		// Ordering a line that was never settled is refused.
		assertEquals("订单商品有误,请重新结算", refusal(call(user, R.string.orderConfirm, "good_ids", pads.shoppingid,
				"total", "12.50", "addr_name", "王师傅", "addr_phone", "13900001111", "address", "文三路1号")));
		// Settling a quantity of 2 makes the expected total 25.00, so a total of 12.50 is refused.
		call(user, R.string.shopCartConfirm, "shopping_ids", pads.shoppingid, "shopping_numbers", "2");
		assertEquals("订单金额有误", refusal(call(user, R.string.orderConfirm, "good_ids", pads.shoppingid, "total",
				"12.50", "addr_name", "王师傅", "addr_phone", "13900001111", "address", "文三路1号")));
		assertTrue(user.orders.isEmpty());

		// order settles again with the line's number, 1, so 12.50 now matches.
		String code = order(user, "", pads);
		assertEquals("订单不存在", refusal(call(stranger, R.string.orderDetailsShopList, "order_code", code, "page", "1")));
		assertEquals("订单不存在", refusal(call(stranger, R.string.aliypay, "order_num", code, "payment", "2")));
		assertEquals(1, find(user, code).status);
		// With one unpaid order, page 2 of order_flg 1 is empty and page 1 holds that order.
		assertEquals(0, call(user, R.string.orderTypeList, "order_flg", "1", "page", "2").getAsJsonArray("result").size());
		assertEquals(1, call(user, R.string.orderTypeList, "order_flg", "1", "page", "1").getAsJsonArray("result").size());
		try {
			// Shipping an unpaid order must throw Fail and leave the status at 1.
			server.orders.ship(user, code);
			throw new AssertionError("an unpaid order was shipped");
		} catch (AutoPartsServer.Fail unpaid) {
			assertEquals(1, find(user, code).status);
		}
	}
}
