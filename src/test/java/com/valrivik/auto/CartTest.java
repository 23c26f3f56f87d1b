/*
 * Tests the cart tab and the step from the cart to order confirmation against the in-JVM server.
 * Cart lines are seeded with line() on the server-side User. The cart fragment is added to a bare
 * FragmentActivity, and the test waits until the list has the expected count. Rows are read as the
 * ListView's laid-out children, so layout() has to run after any change before a row is read
 * again. Assertions compare the row texts, the totals and the server's cart and confirmed lists.
 */
package com.valrivik.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.valrivik.fragment.MainShopCartFragment;
import com.valrivik.server.User;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CartTest extends OrderAppTest {

	/** The cart tab, hosted as MainActivity hosts it, once its list has come. */
	private static View cart(FragmentActivity host, int rows) {
		MainShopCartFragment cart = new MainShopCartFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, cart).commit();
		// Runs the commit at once, so the fragment's view exists on the next line.
		host.getSupportFragmentManager().executePendingTransactions();
		View view = cart.getView();
		waitFor(() -> ((ListView) view.findViewById(R.id.lv_shopcart)).getAdapter().getCount() == rows);
		// Without layout the ListView has no children and row() would return null.
		layout();
		return view;
	}

	private static View row(View cart, int position) {
		// Child index, not adapter position: the two match only while the list shows its first
		// rows.
		return ((ListView) cart.findViewById(R.id.lv_shopcart)).getChildAt(position);
	}

	@Test
	public void cartListsLinesWithTotalsChangesQuantitiesAndDeletesALine() {
		User user = signedIn();
		line(user, "奥迪 A4L 2015款 2.0T", "前刹车片", "12.50", 2, "");
		line(user, "奥迪 A4L 2015款 2.0T", "机油滤清器", "3.00", 1, "");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		View cart = cart(host, 2);
		assertEquals(Arrays.asList("奥迪 A4L 2015款 2.0T", "配件:", "前刹车片", "品质:", "原厂", "￥12.50", "－", "2", "＋"),
				texts(row(cart, 0)));
		// 12.50×2 + 3.00×1 = 28.00 over 2+1 = 3 pieces.
		assertEquals("￥28.00", text(cart, R.id.tv_price));
		assertEquals("共3件", text(cart, R.id.tv_number));

		// One more filter: 28.00 + 3.00 = 31.00 and 4 pieces.
		click(row(cart, 1), R.id.img_sptm_add);
		layout();
		assertEquals("2", text(row(cart, 1), R.id.tv_sptm_number));
		assertEquals("￥31.00", text(cart, R.id.tv_price));
		assertEquals("共4件", text(cart, R.id.tv_number));
		click(row(cart, 1), R.id.img_sptm_delete);
		layout();
		// The second decrement from 1 is refused with a toast, leaving the quantity at 1 and the
		// total back at 28.00.
		click(row(cart, 1), R.id.img_sptm_delete);
		layout();
		assertEquals("商品不能小于1件", toast());
		assertEquals("1", text(row(cart, 1), R.id.tv_sptm_number));
		assertEquals("￥28.00", text(cart, R.id.tv_price));

		// Closed with back, the delete dialog comes new on the next long press.
		row(cart, 0).performLongClick();
		Dialog closed = ShadowDialog.getLatestDialog();
		closed.onBackPressed();
		pass(20);
		row(cart, 0).performLongClick();
		assertNotSame(closed, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_delete_shopcart).performClick();
		awaitToast("删除成功");
		waitFor(() -> ((ListView) cart.findViewById(R.id.lv_shopcart)).getAdapter().getCount() == 1);
		// The delete reached the server, leaving only the second line.
		assertEquals(1, user.cart.size());
		assertEquals("机油滤清器", user.cart.get(0).partname);
		assertEquals("￥3.00", text(cart, R.id.tv_price));
		assertEquals("共1件", text(cart, R.id.tv_number));
	}

	@Test
	public void settlingSendsTheChosenQuantitiesAndOpensOrderConfirmation() {
		User user = signedIn();
		User.CartLine pads = line(user, "大众 帕萨特 2016款", "前刹车片", "12.50", 1, "");
		line(user, "大众 帕萨特 2016款", "雨刮片", "30.00", 1, "");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		View cart = cart(host, 2);
		click(row(cart, 0), R.id.img_sptm_add);
		click(cart, R.id.tv_to_settle_accounts);
		Intent confirm = next(host);
		// Settling sent the raised quantity to the server line.
		assertEquals(2, pads.number);
		assertEquals(2, user.confirmed.size());
		// The order screen gets the confirmed lines' shoppingids joined by commas, in list order.
		assertEquals(pads.shoppingid + "," + user.confirmed.get(1).shoppingid, confirm.getStringExtra("goodId"));

		savedAddress("王师傅", "13900001111", "杭州市西湖区文三路1号");
		ConfirmOrderActivity screen = open(ConfirmOrderActivity.class, confirm);
		View root = screen.getWindow().getDecorView();
		// 12.50×2 + 30.00×1 = 55.00 over 3 pieces; with only two lines, the third line's name is
		// hidden.
		assertEquals("￥55.00", text(root, R.id.tv_cfo_price));
		assertEquals("共3件", text(root, R.id.tv_sum));
		assertEquals("前刹车片", text(root, R.id.tv_cfo_oneName));
		assertEquals("￥12.50×2", text(root, R.id.tv_cfo_onePc));
		assertEquals("￥30.00×1", text(root, R.id.tv_cfo_twoPc));
		assertEquals(View.GONE, root.findViewById(R.id.tv_cfo_threeName).getVisibility());
		assertTrue(texts(root).contains("杭州市西湖区文三路1号"));

		// Signing in again stores the new account's token, so the next cart loads this account's
		// empty cart.
		User empty = signedIn();
		FragmentActivity other = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		View none = cart(other, 0);
		assertEquals("￥0.00", text(none, R.id.tv_price));
		click(none, R.id.tv_to_settle_accounts);
		assertEquals("请先去添加商品!", toast());
		// Settling an empty cart starts no screen and confirms nothing on the server.
		assertEquals(null, shadowOf(other).getNextStartedActivity());
		assertEquals(0, empty.confirmed.size());
	}
}
