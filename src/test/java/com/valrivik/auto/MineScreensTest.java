/*
 * Checks screens reached from the mine tab. The settings switches keep their state in the chat
 * model, and every newly opened settings screen redraws it. Logout goes through a confirm dialog,
 * and the about page loads into a web view. The error log records a failed login until it is
 * cleared, and the shop data screen is filled from what a login stored. drawn() reads the drawable
 * resource an image view was created from, which is how these tests tell a switch's on art from
 * its off art.
 */
package com.valrivik.auto;

import static com.valrivik.auto.AccountsTest.login;
import static com.valrivik.auto.AccountsTest.userSp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.DemoHXSDKModel;
import com.valrivik.server.User;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings and logout, about, error log and shop data screens of the "mine" tab. */
public class MineScreensTest extends AppTest {

	static int drawn(Activity screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void settingSwitchesChangeTheChatFlagsAndSurviveANewScreen() {
		DemoHXSDKModel model = HXSDKHelper.getInstance().getModel();
		SettingActvity setting = open(SettingActvity.class);
		assertEquals(R.drawable.img_select_ok, drawn(setting, R.id.img_set_found));
		// Turning off these two switches clears both the sound and the vibrate flag.
		setting.findViewById(R.id.re_set_found).performClick();
		setting.findViewById(R.id.re_set_shake).performClick();
		assertFalse(model.getSettingMsgSound());
		assertFalse(model.getSettingMsgVibrate());
		assertEquals(R.drawable.img_select_no, drawn(setting, R.id.img_set_found));
		setting.findViewById(R.id.re_set_newMsg).performClick();
		assertFalse(model.getSettingMsgNotification());
		// With notifications off, the found row is hidden.
		assertEquals(View.GONE, setting.findViewById(R.id.re_set_found).getVisibility());

		// A new screen must read the flags back: notifications off, with their sub-rows still
		// hidden.
		SettingActvity again = open(SettingActvity.class);
		assertEquals(R.drawable.img_select_no, drawn(again, R.id.img_set_newMsg));
		assertEquals(View.GONE, again.findViewById(R.id.re_set_shake).getVisibility());
		again.findViewById(R.id.re_set_newMsg).performClick();
		assertTrue(model.getSettingMsgNotification());
		assertEquals(View.VISIBLE, again.findViewById(R.id.re_set_shake).getVisibility());
		// Turning notifications on again shows the rows but leaves the sound switch off, as
		// before.
		assertEquals(R.drawable.img_select_no, drawn(again, R.id.img_set_found));
		assertEquals(R.drawable.img_select_no, drawn(open(SettingActvity.class), R.id.img_set_shake));

		// The play switch's new state must also show on a freshly opened screen.
		again.findViewById(R.id.re_set_play).performClick();
		assertEquals(R.drawable.img_select_no, drawn(open(SettingActvity.class), R.id.img_set_play));
	}

	@Test
	public void logoutClearsTheUserAndOpensLogin() throws Exception {
		AccountsTest.freshDialogs();
		signedIn();
		SettingActvity setting = open(SettingActvity.class);
		setting.findViewById(R.id.tv_faild_login).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确定要退出吗?", text(dialog.findViewById(R.id.tv_logout_datails)));
		// Cancel keeps the stored token and starts nothing.
		dialog.findViewById(R.id.tv_logout_canle).performClick();
		assertFalse(userSp().getString("token_id", "").isEmpty());
		assertEquals(null, shadowOf(setting).getNextStartedActivity());

		setting.findViewById(R.id.tv_faild_login).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_logout_confirm).performClick();
		// Confirming empties the token and phone in the user preferences, then opens login.
		assertEquals("", userSp().getString("token_id", ""));
		assertEquals("", userSp().getString("phone_num", ""));
		assertEquals(LoginActivity.class.getName(), awaitStarted(setting));
		assertTrue(setting.isFinishing());
	}

	@Test
	public void aboutLoadsItsPageFromTheServer() throws Exception {
		AboultActivity about = open(AboultActivity.class);
		assertEquals("关于我们", text(about.findViewById(R.id.tv_app_title)));
		// The web view's last URL is fetched directly to check that the server serves the about
		// page.
		String url = shadowOf((WebView) about.findViewById(R.id.web)).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("关于我们"));
		}
	}

	@Test
	public void errorLogShowsFailedCallsUntilDeletedAndTheConfiguration() {
		ErrorLogcatActivity log = open(ErrorLogcatActivity.class);
		pass(0);
		// The log is cleared first, so the one failing login below is its only entry.
		log.findViewById(R.id.tv_delete_logcat).performClick();
		// A new phone with no account added fails login with the server's error message.
		assertEquals("账号或密码错误", login(newPhone(), "secret1"));

		log = open(ErrorLogcatActivity.class);
		pass(0);
		ListView list = (ListView) log.findViewById(R.id.logcatListView);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("LoginActivity", text(row.findViewById(R.id.tv_httpUrl)));
		assertTrue(text(row.findViewById(R.id.tv_httpContent)).contains("账号或密码错误"));
		log.findViewById(R.id.tv_delete_logcat).performClick();
		// Deleting empties the shown adapter at once, and a reopened screen finds the log still
		// empty.
		assertEquals(0, list.getAdapter().getCount());
		log = open(ErrorLogcatActivity.class);
		pass(0);
		assertEquals(0, ((ListView) log.findViewById(R.id.logcatListView)).getAdapter().getCount());

		log.findViewById(R.id.tv_configure).performClick();
		pass(0);
		// The configuration view shows the interface device number, the interface version and the
		// server address prefix.
		assertEquals("服务器接口设备号:0", text(log.findViewById(R.id.tv_1)));
		assertEquals("服务器接口版本号:1.4.0", text(log.findViewById(R.id.tv_2)));
		assertEquals("服务器地址前缀:http://ga.autoparts.example", text(log.findViewById(R.id.tv_3)));
		assertTrue(text(log.findViewById(R.id.tv_5)).startsWith("APP:版本号:14"));
	}

	@Test
	public void shopDataShowsWhatTheLoginStored() {
		User user = server.accounts.addAccount(newPhone(), "secret1");
		user.shopname = "顺达汽修";
		user.contacter = "张三";
		user.provincename = "广东省";
		user.cityname = "广州市";
		user.shopAddress = "中山大道1号";
		// The login stores the account fields the shop data screen shows. The address joins
		// province, city and street with no separator.
		assertEquals(MainActivity.class.getName(), login(user.phone, "secret1"));
		MaterialActivity material = open(MaterialActivity.class);
		assertEquals(user.phone, text(material.findViewById(R.id.tv_mpf_account)));
		assertEquals("顺达汽修", text(material.findViewById(R.id.tv_mpf_shopName)));
		assertEquals("张三", text(material.findViewById(R.id.tv_mpf_name)));
		assertEquals(user.phone, text(material.findViewById(R.id.tv_mpf_phoneNumber)));
		assertEquals("广东省广州市中山大道1号", text(material.findViewById(R.id.tv_mpf_address)));
	}
}
