/*
 * Checks the main screen and its four bottom tabs. Each tab shows one fragment while those already
 * added stay hidden. The selected tab gets the "ok" image and the highlight colour, and the others
 * the "no" image and grey. The mine tab's badges are checked against enquiries, orders and cart
 * lines seeded for the signed-in user only. Its rows are checked against the screens they start
 * and the NO extra they pass. The last test raises the server's app version and walks the update
 * and mobile-data prompts through to an install intent for the downloaded file.
 */
package com.valrivik.auto;

import static com.valrivik.auto.AccountsTest.userSp;
import static com.valrivik.auto.MineScreensTest.drawn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.valrivik.server.User;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen's tabs, the "mine" tab's badges and rows, and the version check. */
public class MainActivityTest extends AppTest {

	static void assertShown(Fragment shown, Fragment... hidden) {
		// A null entry among the hidden fragments passes; any fragment given must be hidden.
		assertTrue(shown.isAdded() && !shown.isHidden());
		for (Fragment other : hidden) {
			assertTrue(other == null || other.isHidden());
		}
	}

	static void assertTab(MainActivity main, int selected) {
		int[] images = { R.id.img_tab1, R.id.img_tab2, R.id.img_tab3, R.id.img_tab4 };
		int[] texts = { R.id.tv_tab1, R.id.tv_tab2, R.id.tv_tab3, R.id.tv_tab4 };
		int[] ok = { R.drawable.tab1_ok, R.drawable.tab2_ok, R.drawable.tab3_ok, R.drawable.tab4_ok };
		int[] no = { R.drawable.tab1_no, R.drawable.tab2_no, R.drawable.tab3_no, R.drawable.tab4_no };
		for (int i = 0; i < 4; i++) {
			// Tabs are numbered from 1. Tab i+1 equal to selected takes the ok image and CC22414;
			// every other tab takes the no image and C7B7B7B.
			int[] art = i + 1 == selected ? ok : no;
			assertEquals(art[i], drawn(main, images[i]));
			int colour = main.getResources().getColor(i + 1 == selected ? R.color.CC22414 : R.color.C7B7B7B);
			assertEquals(colour, ((TextView) main.findViewById(texts[i])).getCurrentTextColor());
		}
	}

	@Test
	public void tabsSwitchFragmentsAndMarkTheSelectedTab() {
		signedIn();
		MainActivity main = open(MainActivity.class);
		pass(0);
		assertShown(main.askPriceServiceFrag);
		assertTab(main, 1);
		main.findViewById(R.id.re_inquiryList).performClick();
		pass(0);
		assertShown(main.askPriceNormFrag, main.askPriceServiceFrag);
		assertTab(main, 2);
		assertEquals("标准询价", text(main.findViewById(R.id.tv_title)));
		main.findViewById(R.id.re_shopCart).performClick();
		pass(0);
		assertShown(main.shopCartFrag, main.askPriceServiceFrag, main.askPriceNormFrag);
		assertTab(main, 3);
		assertEquals("购物车", text(main.findViewById(R.id.tv_title)));
		main.findViewById(R.id.re_mine).performClick();
		pass(0);
		assertShown(main.mineFrag, main.askPriceServiceFrag, main.askPriceNormFrag, main.shopCartFrag);
		assertTab(main, 4);
		assertEquals(View.GONE, main.findViewById(R.id.tv_title).getVisibility());

		// The mine tab's shortcut rows switch back to the enquiry tabs and leave mine hidden.
		main.findViewById(R.id.re_m_bzx).performClick();
		pass(0);
		assertShown(main.askPriceNormFrag, main.mineFrag);
		assertTab(main, 2);
		main.findViewById(R.id.re_m_kfx).performClick();
		pass(0);
		assertShown(main.askPriceServiceFrag, main.askPriceNormFrag, main.mineFrag);
		assertTab(main, 1);
	}

	static User.Enquiry enquiry(String piflg) {
		User.Enquiry enquiry = new User.Enquiry();
		enquiry.piflg = piflg;
		return enquiry;
	}

	static User.Order order(int status) {
		User.Order order = new User.Order();
		order.status = status;
		return order;
	}

	@Test
	public void mineShowsThisUsersCountsAndRowsOpenTheirScreens() {
		// The first signed-in user gets an enquiry and an order of its own, then a second sign-in
		// follows. The badges must count only the second user's records.
		User other = signedIn();
		other.enquiries.add(enquiry("3"));
		other.orders.add(order(2));
		User user = signedIn();
		userSp().edit().putString("rlegal", "张三").putString("repair_name", "顺达汽修").commit();
		user.enquiries.add(enquiry("1"));
		user.enquiries.add(enquiry("1"));
		user.enquiries.add(enquiry("2"));
		user.orders.add(order(1));
		user.orders.add(order(3));
		user.orders.add(order(3));
		user.orders.add(order(4));
		for (int i = 0; i < 3; i++) {
			user.cart.add(new User.CartLine());
		}
		MainActivity main = open(MainActivity.class);
		main.findViewById(R.id.re_mine).performClick();
		waitFor(() -> main.findViewById(R.id.tv_m_bjz) != null && main.findViewById(R.id.tv_m_bjz).getVisibility() == View.VISIBLE);
		assertEquals("张三", text(main.findViewById(R.id.tv_mine_name)));
		assertEquals("顺达汽修", text(main.findViewById(R.id.tv_factory_name)));
		int[] badges = { R.id.tv_m_bjz, R.id.tv_m_ybj, R.id.tv_m_yzf, R.id.tv_m_dfk, R.id.tv_m_dfh, R.id.tv_m_dsh, R.id.tv_m_shopCount };
		// The enquiry flags 1, 1 and 2 give the first two badges 2 and 1, and flag 3 has none, so
		// its badge is hidden. Order status 1 gives 1, status 2 has none, status 3 gives 2, and
		// status 4 shows in no badge. The cart badge shows 3 lines.
		String[] expected = { "2", "1", null, "1", null, "2", "3" };
		String[] shown = new String[badges.length];
		for (int i = 0; i < badges.length; i++) {
			View badge = main.findViewById(badges[i]);
			shown[i] = badge.getVisibility() == View.VISIBLE ? text(badge) : null;
		}
		assertArrayEquals(expected, shown);

		int[] rows = { R.id.re_m_xjd, R.id.re_m_bjz, R.id.re_m_ybj, R.id.re_m_yzf, R.id.re_m_ord, R.id.re_m_dfk, R.id.re_m_dfh, R.id.re_m_dsh };
		// The first four rows open the enquiry list and the next four the order list. i % 4 + 1
		// gives NO 1 to 4 within each group; row index 5, for example, passes "2".
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals((i < 4 ? EnquiryListActivity.class : OrderListActivty.class).getName(), next.getComponent().getClassName());
			assertEquals(String.valueOf(i % 4 + 1), next.getStringExtra("NO"));
		}
		Object[][] screens = { { R.id.re_m_material, MaterialActivity.class }, { R.id.re_m_shdz, GetShopManageAddressActivity.class },
				{ R.id.re_m_aboult, AboultActivity.class }, { R.id.re_m_updatePwd, UpdatePasswordActivity.class },
				{ R.id.img_setting, SettingActvity.class } };
		for (Object[] screen : screens) {
			main.findViewById((Integer) screen[0]).performClick();
			assertEquals(((Class<?>) screen[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// Ten taps on the head image start nothing; the eleventh opens the error log.
		for (int i = 0; i < 10; i++) {
			main.findViewById(R.id.img_head).performClick();
		}
		assertNull(shadowOf(main).getNextStartedActivity());
		main.findViewById(R.id.img_head).performClick();
		assertEquals(ErrorLogcatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newerServerVersionAsksToUpdateAndDownloadsTheApp() throws Exception {
		AccountsTest.freshDialogs();
		signedIn();
		// A server version of 8 makes the app prompt for an update; the finally block sets 7 back.
		server.accounts.version = 8;
		File saved = null;
		try {
			// A screen that goes with the prompt up (as on a configuration change) leaves none behind:
			// the next one asks again.
			ActivityController<MainActivity> gone = Robolectric.buildActivity(MainActivity.class).setup();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog left = ShadowAlertDialog.getLatestAlertDialog();
			// The first screen is destroyed with its prompt still up. The next screen must raise a
			// new dialog rather than leave the old one as the latest.
			gone.pause().stop().destroy();
			MainActivity main = open(MainActivity.class);
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != left);
			AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("当前版本太旧,请更新!", text(update.findViewById(R.id.tv_context)));
			update.findViewById(R.id.tv_logout_confirm).performClick();
			// Confirming the update brings up a second prompt about downloading over mobile data.
			AlertDialog mobile = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("当前连接为移动数据是否继续下载？", text(mobile.findViewById(R.id.tv_context)));
			mobile.findViewById(R.id.tv_logout_confirm).performClick();
			Intent[] install = new Intent[1];
			// The install intent shows up as the next started activity once the download is done.
			// The one-slot array lets the lambda keep it.
			waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
			assertEquals(Intent.ACTION_VIEW, install[0].getAction());
			saved = new File(install[0].getData().getPath());
			try (InputStream in = new URL("http://ga.autoparts.example" + server.accounts.apppath).openStream()) {
				// The saved file must match, byte for byte, what the server serves at its app
				// path.
				assertArrayEquals(in.readAllBytes(), Files.readAllBytes(saved.toPath()));
			}
			// The main screen finishes once it has started the install.
			assertTrue(main.isFinishing());
		} finally {
			server.accounts.version = 7;
			// removes the file and the folders the download made (a folder in use stays)
			for (File made = saved; made != null && made.getParentFile() != null; made = made.getParentFile()) {
				made.delete();
			}
		}
	}
}
