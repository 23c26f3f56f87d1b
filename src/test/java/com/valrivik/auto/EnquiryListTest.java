/*
 * Exercises the enquiry list screen, which is opened with a tab number in its NO extra. Rows are
 * the enquiries the fake server holds, newest first, ten to a page. A header row sits at position
 * 0 and a footer at the end, so one full page counts 12. Tests seed enquiries straight into the
 * user record, quote or cancel some, then read rows through the adapter to check numbers,
 * statuses, prices or cancel reasons, and whether the cart button shows. They cover footer paging,
 * pull-to-refresh, revisiting tabs, a load-more that failed offline, the cart button and the chat
 * button.
 */
package com.valrivik.auto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.valrivik.server.User;

import org.junit.Test;

public class EnquiryListTest extends EnquiryScreens {

	/** The row showing the enquiry number, as the list shows it. */
	private static View rowOf(ListView list, String pid) {
		// Rows show the enquiry code, which the enquiry() helper builds as XJ plus the pid.
		int position = find(list, R.id.tv_ery_numberText, "XJ" + pid);
		if (position < 0) {
			throw new AssertionError("no row shows XJ" + pid);
		}
		return row(list, position);
	}

	/** Number, status (+ with the cart button) and left text of the list's first rows. */
	private static String rows(ListView list, int count) {
		StringBuilder shown = new StringBuilder();
		// Counting starts at 1 to skip the header row.
		for (int i = 1; i <= count; i++) {
			View row = row(list, i);
			// A quoted row with the cart button reads "XJp12 已报价 + ￥120.00;". An under-way row has
			// empty left text, so it ends in a space before the semicolon.
			shown.append(text(row, R.id.tv_ery_numberText)).append(' ').append(text(row, R.id.tv_enquiryStatus))
					.append(row.findViewById(R.id.tv_ery_right).getVisibility() == View.VISIBLE ? " +" : "")
					.append(' ').append(text(row, R.id.tv_ery_left)).append(';');
		}
		return shown.toString();
	}

	private static ListView tab(EnquiryListActivity screen, int tab, String firstRow) {
		screen.findViewById(tab).performClick();
		ListView list = shownList(screen);
		// The check needs more rows than header and footer, and the expected newest row, so it
		// passes only once the tab's own first page is shown.
		waitFor(() -> list.getCount() > 2 && text(row(list, 1), R.id.tv_ery_numberText).equals(firstRow));
		return list;
	}

	@Test
	public void theTabsListEnquiriesByStatusPageByPageAndRefresh() {
		User user = signedIn();
		for (int i = 1; i <= 12; i++) {
			enquiry(user, "p" + i, "配件" + i);
		}
		// p12 becomes quoted and p11 cancelled; p1 to p10 stay under way.
		server.catalog.quote(user, "p12", "120.00");
		server.catalog.cancel(user, "p11", "车型不符");

		EnquiryListActivity screen = enquiryList("1");
		assertEquals("询价单", text(screen, R.id.tv_app_title));
		ListView all = loaded(shownList(screen));
		// The count of 12 is ten rows of page one, p12 down to p3, plus header and footer. p2 and
		// p1 are left for page two.
		assertEquals(12, all.getCount());
		assertEquals("XJp12 已报价 + ￥120.00;XJp11 已作废 车型不符;XJp10 报价中 ;", rows(all, 3));
		// The footer loads the next page below; past the last page nothing is added.
		View footer = (View) row(all, all.getCount() - 1).findViewById(R.id.xlistview_footer_content).getParent();
		footer.performClick();
		waitFor(() -> all.getCount() == 14);
		// Position 12 is p1: p12 to p3 fill positions 1 to 10, and p2 sits at 11.
		assertEquals("XJp1", text(row(all, 12), R.id.tv_ery_numberText));
		View more = footer.findViewById(R.id.xlistview_footer_hint_textview);
		footer.performClick();
		// A click past the last page hides the hint while the request runs. When the hint returns,
		// the count is still 14 and no toast has shown.
		assertEquals(View.INVISIBLE, more.getVisibility());
		waitFor(() -> more.getVisibility() == View.VISIBLE);
		assertEquals(14, all.getCount());
		assertEquals(null, toast());
		// Pulling down at the top reloads the first page, with what came since.
		enquiry(user, "p13", "配件13");
		layout(all);
		long now = SystemClock.uptimeMillis();
		// A drag from y 100 down to 600 in steps of 50, starting at the top, must trigger a
		// refresh of the first page.
		all.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 100, 0));
		for (int y = 150; y <= 600; y += 50) {
			all.onTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		all.onTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, 50, 600, 0));
		// The refresh replaces the loaded pages, leaving one page of 12 with the new p13 first.
		waitFor(() -> all.getCount() == 12 && text(row(all, 1), R.id.tv_ery_numberText).equals("XJp13"));

		ListView underway = tab(screen, R.id.re_ery_underway, "XJp13");
		// Under way now holds p13, then p10 down to p1.
		assertEquals("XJp13 报价中 ;XJp10 报价中 ;", rows(underway, 2));
		assertEquals("XJp12 已报价 + ￥120.00;", rows(tab(screen, R.id.re_ery_finish, "XJp12"), 1));
		assertEquals("XJp11 已作废 车型不符;", rows(tab(screen, R.id.re_ery_cance, "XJp11"), 1));
		// Back on a tab, its list is asked again.
		server.catalog.quote(user, "p10", "88.50");
		ListView finish = tab(screen, R.id.re_ery_finish, "XJp12");
		waitFor(() -> finish.getCount() == 4);
		assertEquals("XJp12 已报价 + ￥120.00;XJp10 已报价 + ￥88.50;", rows(finish, 2));
	}

	@Test
	public void aLoadMoreThatFailedIsAskedForAgainOnEveryTab() {
		User user = signedIn();
		for (int i = 1; i <= 33; i++) {
			enquiry(user, "p" + i, "配件" + i);
		}
		// p12 to p22 are quoted, p23 to p33 cancelled, and p1 to p11 stay under way. That gives
		// eleven enquiries on each status tab and 33 on the all tab, so every tab has a second
		// page.
		for (int i = 12; i <= 33; i++) {
			if (i <= 22) {
				server.catalog.quote(user, "p" + i, "10.00");
			} else {
				server.catalog.cancel(user, "p" + i, "车型不符");
			}
		}
		EnquiryListActivity screen = enquiryList("1");
		// Each tab, its newest enquiry and its eleventh, the first of its second page.
		String[][] tabs = { { "XJp33", "XJp23" }, { "XJp11", "XJp1" }, { "XJp22", "XJp12" }, { "XJp33", "XJp23" } };
		int[] ids = { R.id.re_ery_all, R.id.re_ery_underway, R.id.re_ery_finish, R.id.re_ery_cance };
		for (int t = 0; t < ids.length; t++) {
			ListView list = tab(screen, ids[t], tabs[t][0]);
			settle();
			View footer = (View) row(list, list.getCount() - 1).findViewById(R.id.xlistview_footer_content).getParent();
			// The click runs offline, so the page request fails and the list keeps its 12 rows.
			// The next, online click must ask for the same page again.
			offline(footer::performClick);
			assertEquals(12, list.getCount());
			footer.performClick();
			waitFor(() -> list.getCount() > 12);
			// Position 11 is the first row of page two, after the header and ten rows.
			assertEquals(tabs[t][1], text(row(list, 11), R.id.tv_ery_numberText));
		}
	}

	@Test
	public void aQuotedPartGoesIntoTheCartAndTheChatOpensWithItsService() {
		User user = signedIn();
		// a1 gets an empty chat id, so its chat button is refused.
		enquiry(user, "a1", "机油滤清器").hxname = "";
		enquiry(user, "a2", "前刹车片");
		enquiry(user, "a3", "雨刮片");
		server.catalog.quote(user, "a2", "120.00");
		server.catalog.quote(user, "a3", "45.00");

		// Tab 3 lists the quoted enquiries, whose rows carry the cart button.
		ListView offered = loaded(shownList(enquiryList("3")));
		rowOf(offered, "a2").findViewById(R.id.tv_ery_right).performClick();
		assertEquals("添加成功", awaitToast());
		assertEquals(1, user.cart.size());
		User.CartLine line = user.cart.get(0);
		assertEquals("a2 前刹车片 120.00 1 kf_faw_vw", line.pid + " " + line.partname + " " + line.price + " "
				+ line.number + " " + line.hxname);
		// A part that is no longer quoted is refused.
		server.catalog.cancel(user, "a3", "已停产");
		// a3 was cancelled after the list loaded, so its row still offers the cart button. The
		// server refuses the add, and the cart stays at one line.
		rowOf(offered, "a3").findViewById(R.id.tv_ery_right).performClick();
		waitFor(() -> "该询价单未报价".equals(toast()));
		assertEquals(1, user.cart.size());

		EnquiryListActivity screen = enquiryList("1");
		ListView all = loaded(shownList(screen));
		rowOf(all, "a2").findViewById(R.id.tv_ery_chat).performClick();
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("kf_faw_vw", chat.getStringExtra("userId"));
		rowOf(all, "a1").findViewById(R.id.tv_ery_chat).performClick();
		assertEquals("客服正忙,请稍候再试", toast());
		rowOf(all, "a2").findViewById(R.id.tv_ery_right).performClick();
		// Adding a2 again raises the first cart line's number to 2.
		waitFor(() -> user.cart.get(0).number == 2);
	}
}
