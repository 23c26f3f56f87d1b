/*
 * Tests the order list screen and its four tabs: all orders, awaiting payment, awaiting shipping
 * and awaiting receipt. Each tab is a ListView with a pull-down header and a load-more footer.
 * Orders are made and moved through payment and shipping on the server. The tests then wait for a
 * tab's adapter to hold the expected count and check its rows, refresh with a simulated pull-down,
 * load the next page and check the empty state. Further tests cover retrying a load-more that
 * failed, keeping one fragment per tab across recreation, and pay buttons that lead to payment.
 */
package com.valrivik.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.valrivik.server.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OrderListTest extends OrderAppTest {

	/** The orders a tab's list holds, once it holds count of them. */
	private static ListView list(OrderListActivty screen, int listId, int count) {
		// A tab's list may not exist until that tab has been shown, so the wait looks for the view
		// before counting its rows.
		waitFor(() -> screen.findViewById(listId) != null && rows((ListView) screen.findViewById(listId)) == count);
		layout();
		return (ListView) screen.findViewById(listId);
	}

	private static int rows(ListView list) {
		// The list's adapter wraps the order adapter with header and footer views; the wrapped
		// count is the number of order rows alone.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static boolean noData(ListView list) {
		// The empty state is the no-data image shown while the list itself is gone.
		return ((View) list.getParent()).findViewById(R.id.img_no_data).getVisibility() == View.VISIBLE
				&& list.getVisibility() == View.GONE;
	}

	/**
	 * A down at y 100, moves from 150 to 500 in steps of 50, and an up at 500 drag the list 400
	 * pixels down. These events go straight to the list's onTouchEvent.
	 */
	private static void pullDown(ListView list) {
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 500; y += 50) {
			list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 500, 0));
	}

	private static void loadMore(ListView list) {
		// The outer adapter's last item is the footer; building its view and clicking it asks for
		// the next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	@Test
	public void listsShowTheOrdersOfEachStatusRefreshAndLoadTheNextPage() throws Exception {
		User user = signedIn();
		List<String> codes = new ArrayList<>();
		for (int i = 1; i <= 11; i++) {
			// Order i has i parts at 10.00, so the eleventh order has 11 parts and a total of
			// 110.00; codes.get(10) is the newest.
			codes.add(order(user, "", line(user, "大众 帕萨特 2016款", "配件" + i, "10.00", i, "")));
		}
		OrderListActivty screen = open(OrderListActivty.class, "NO", "1");
		// A page holds ten orders, so only ten of the eleven show until more are loaded.
		ListView all = list(screen, R.id.lv_odr_all, 10);
		View first = row(all, 0);
		assertEquals(List.of(codes.get(10), "待付款"),
				List.of(text(first, R.id.tv_opf_orderNo), text(first, R.id.tv_opf_payState)));
		assertTrue(texts(first).toString(), texts(first).containsAll(
				List.of("大众 帕萨特 2016款", "配件11", "￥10.00×11", "共11件", "￥110.00", "立即付款")));
		loadMore(all);
		waitFor(() -> rows(all) == 11);
		layout();

		// After the newest order is paid and the list refreshed, the all tab falls back to one
		// page of ten, and row 0 reads 待发货 with no pay button.
		call(user, R.string.aliypay, "order_num", codes.get(10), "payment", "2", "phone_num", "");
		pullDown(all);
		waitFor(() -> rows(all) == 10 && "待发货".equals(text(row(all, 0), R.id.tv_opf_payState)));
		assertEquals(View.GONE, row(all, 0).findViewById(R.id.tv_opf_pay).getVisibility());

		click(screen.getWindow().getDecorView(), R.id.re_odr_pay);
		// Ten of the eleven orders are still unpaid, and codes.get(9) is the newest of them.
		ListView pay = list(screen, R.id.lv_odr_pay, 10);
		assertEquals(codes.get(9), text(row(pay, 0), R.id.tv_opf_orderNo));
		click(screen.getWindow().getDecorView(), R.id.re_odr_send_shop);
		ListView send = list(screen, R.id.lv_odr_sendshop, 1);
		assertEquals(List.of(codes.get(10), "待发货"),
				List.of(text(row(send, 0), R.id.tv_opf_orderNo), text(row(send, 0), R.id.tv_opf_payState)));
		server.orders.ship(user, codes.get(10));
		click(screen.getWindow().getDecorView(), R.id.re_odr_get_shop);
		ListView get = list(screen, R.id.lv_odr_getshop, 1);
		assertEquals("待收货", text(row(get, 0), R.id.tv_opf_payState));
		// Once the order has shipped, going back to the shipping tab finds it empty and showing
		// the no-data state.
		click(screen.getWindow().getDecorView(), R.id.re_odr_send_shop);
		waitFor(() -> rows(send) == 0);
		assertTrue(noData(send));

		signedIn();
		// A new user has no orders; NO 4 opens the receipt tab directly.
		OrderListActivty empty = open(OrderListActivty.class, "NO", "4");
		ListView none = (ListView) empty.findViewById(R.id.lv_odr_getshop);
		waitFor(() -> noData(none));
	}

	@Test
	public void aLoadMoreThatFailedIsAskedForAgainOnEveryTab() throws Exception {
		User user = signedIn();
		List<String> codes = new ArrayList<>();
		// Orders 0–10 stay unpaid, 11–21 are paid, and 22–32 are paid and shipped. Newest first,
		// the all tab's first page is 32..23, so its eleventh is 22. The pay tab is 10..1 then 0,
		// the shipping tab 21..12 then 11, and the receipt tab 32..23 then 22.
		for (int i = 0; i < 33; i++) {
			String code = order(user, "", line(user, "大众 帕萨特 2016款", "配件" + i, "10.00", 1, ""));
			if (i >= 11) {
				call(user, R.string.aliypay, "order_num", code, "payment", "2", "phone_num", "");
			}
			if (i >= 22) {
				server.orders.ship(user, code);
			}
			codes.add(code);
		}
		OrderListActivty screen = open(OrderListActivty.class, "NO", "1");
		// Each tab, its list and its eleventh newest order, the first of its second page.
		Object[][] tabs = { { R.id.re_odr_all, R.id.lv_odr_all, codes.get(22) },
				{ R.id.re_odr_pay, R.id.lv_odr_pay, codes.get(0) },
				{ R.id.re_odr_send_shop, R.id.lv_odr_sendshop, codes.get(11) },
				{ R.id.re_odr_get_shop, R.id.lv_odr_getshop, codes.get(22) } };
		for (Object[] tab : tabs) {
			click(screen.getWindow().getDecorView(), (Integer) tab[0]);
			ListView list = list(screen, (Integer) tab[1], 10);
			settle();
			// The first load-more runs while offline and must leave ten rows; the second, made
			// online, must still fetch the next page.
			offline(() -> loadMore(list));
			assertEquals(10, rows(list));
			loadMore(list);
			waitFor(() -> rows(list) > 10);
			// The eleventh row is built straight from the wrapped adapter, since it may lie below
			// the laid-out rows.
			View eleventh = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(10, null, list);
			assertEquals(tab[2], text(eleventh, R.id.tv_opf_orderNo));
		}
	}

	@Test
	public void aRecreatedScreenKeepsOneFragmentPerTab() {
		signedIn();
		ActivityController<OrderListActivty> controller = Robolectric
				.buildActivity(OrderListActivty.class, new Intent().putExtra("NO", "1")).setup();
		click(controller.get().getWindow().getDecorView(), R.id.re_odr_pay);
		// After recreation the manager must hold only the two fragments shown so far, all and pay,
		// with exactly one visible.
		controller.recreate();
		List<Fragment> tabs = controller.get().getSupportFragmentManager().getFragments();
		assertEquals(2, tabs.size());
		assertEquals(1, tabs.stream().filter(tab -> !tab.isHidden()).count());
	}

	@Test
	public void payFromAListOrTheDetailsOpensPaymentForTheOrder() {
		User user = signedIn();
		String code = order(user, "", line(user, "大众 帕萨特 2016款", "前刹车片", "12.50", 2, ""));
		// NO 2 opens the awaiting-payment tab directly.
		OrderListActivty screen = open(OrderListActivty.class, "NO", "2");
		ListView pay = list(screen, R.id.lv_odr_pay, 1);
		click(row(pay, 0), R.id.tv_opf_pay);
		Intent payment = next(screen);
		assertEquals(SelectionPaymentActivity.class.getName(), payment.getComponent().getClassName());
		// ￥25.00 is 2 × 12.50.
		assertEquals(List.of(code, "￥25.00"), List.of(payment.getStringExtra("OrderNumber"), payment.getStringExtra("OrderPrice")));

		click(row(pay, 0), R.id.tv_opf_details);
		OrderDetailsActiity details = open(OrderDetailsActiity.class, next(screen));
		View root = details.getWindow().getDecorView();
		waitFor(() -> text(root, R.id.tv_ods_price).equals("￥25.00"));
		click(root, R.id.tv_ods_pay);
		payment = next(details);
		assertEquals(SelectionPaymentActivity.class.getName(), payment.getComponent().getClassName());
		assertEquals(List.of(code, "￥25.00"), List.of(payment.getStringExtra("OrderNumber"), payment.getStringExtra("OrderPrice")));
		// The details screen finishes once it has sent the user on to payment.
		assertTrue(details.isFinishing());
	}
}
