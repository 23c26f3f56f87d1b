/*
 * Robolectric tests that drive the account screens through their views against the server fixture.
 * Each test types into fields and clicks, then waits for a toast, a started activity or a
 * server-side change. It then asserts on the toast text, the next activity's class, the user
 * preferences and the server's User records. The static helpers here log in, fetch SMS codes and
 * reset the dialog singletons; the other helpers come from AppTest.
 */
package com.valrivik.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.valrivik.app.ThisApplication;
import com.valrivik.server.User;
import com.valrivik.storeimg.StoreImgActivity;
import com.valrivik.view.CustomDialogIsNet;
import com.valrivik.view.CustomDialogLogoutAlert;
import com.valrivik.view.CustomDialogOrthrLoginAlert;
import com.valrivik.view.CustomDialogUpdataAppVersion;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Password and SMS-code login, register, retrieve and change the password, expired login. */
public class AccountsTest extends AppTest {

	/** Clicks and gives the toast the click brought. */
	static String clickToast(Activity screen, int id) {
		// The reset comes before the click, so a toast left over from an earlier step is never
		// taken as this click's result.
		ShadowToast.reset();
		screen.findViewById(id).performClick();
		return awaitToast();
	}

	/** The app's dialogs keep a static instance; one another test left open would take the new call. */
	static void freshDialogs() throws ReflectiveOperationException {
		for (Class<?> dialog : new Class<?>[] { CustomDialogOrthrLoginAlert.class, CustomDialogLogoutAlert.class,
				CustomDialogUpdataAppVersion.class, CustomDialogIsNet.class }) {
			// setAccessible lets the test write the field whatever its visibility, and the null
			// target works because the field is static.
			Field field = dialog.getDeclaredField("mDialog");
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	static SharedPreferences userSp() {
		return ThisApplication.getInstance().getUserSp();
	}

	/** Asks for a code on the screen and gives the code the SMS brought. */
	String smsCode(Activity screen, String phone, int phoneId, int buttonId) {
		type(screen, phoneId, phone);
		screen.findViewById(buttonId).performClick();
		// Polls the fixture's record of sent SMS until one exists for this phone, then returns its
		// code.
		waitFor(() -> server.accounts.lastSms(phone) != null);
		return server.accounts.lastSms(phone);
	}

	/** Logs in on LoginActivity: the next screen's class, or the toast shown. */
	static String login(String phone, String password) {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.edt_userName, phone);
		type(login, R.id.edt_userPwd, password);
		ShadowToast.reset();
		login.findViewById(R.id.tv_mainLogin).performClick();
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the started intent; the wait ends on
		// whichever shows first, a toast or a new activity.
		waitFor(() -> ShadowToast.getLatestToast() != null || (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		// Because || stops at the first true test, a toast that is already present leaves next[0]
		// null, and the toast text is returned.
		return next[0] != null ? next[0].getComponent().getClassName() : toast();
	}

	@Test
	public void passwordLoginOpensMainAndStoresTheUser() {
		User user = server.accounts.addAccount(newPhone(), "secret1");
		// A wrong password is refused with the server's message and gives the account no token.
		assertEquals("账号或密码错误", login(user.phone, "secret2"));
		assertNull(user.token);

		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.edt_userName, "ab");
		// Client-side length rules: "ab" is under the 3-character minimum for the user name, and
		// the 5-character "abc12" is under the 6-character minimum for the password.
		assertEquals("请输入3-25位英文或数字", clickToast(login, R.id.tv_mainLogin));
		User shortPwd = server.accounts.addAccount(newPhone(), "abc12");
		type(login, R.id.edt_userName, shortPwd.phone);
		type(login, R.id.edt_userPwd, "abc12");
		assertEquals("请输入6-16位英文或数字", clickToast(login, R.id.tv_mainLogin));
		// The pause gives any request that was sent time to reach the fixture, so the still-null
		// token shows that none was sent.
		pass(500);
		assertNull("no request", shortPwd.token);

		// The padded password must still log in, which shows that the spaces are trimmed before
		// sending.
		assertEquals(MainActivity.class.getName(), login(user.phone, " secret1 "));
		assertEquals(user.token, userSp().getString("token_id", ""));
		assertEquals(user.phone, userSp().getString("phone_num", ""));
		assertEquals(user.hxname, userSp().getString("hxname", ""));
	}

	@Test
	public void smsCodeLoginOpensMainAndRefusesAWrongCode() {
		User user = server.accounts.addAccount(newPhone(), "secret1");
		LoginFasterActivity faster = open(LoginFasterActivity.class);
		TextView getCode = (TextView) faster.findViewById(R.id.tv_getAuthCode);
		// The code button stays unclickable with an empty field or only ten digits, and it becomes
		// clickable at the full number.
		assertFalse(getCode.isClickable());
		type(faster, R.id.edt_PheNumber, user.phone.substring(0, 10));
		assertFalse(getCode.isClickable());
		type(faster, R.id.edt_PheNumber, user.phone);
		assertTrue(getCode.isClickable());
		String code = smsCode(faster, user.phone, R.id.edt_PheNumber, R.id.tv_getAuthCode);
		pass(1000);
		// One second after the request, the button shows the resend countdown.
		assertEquals("60s后重发", getCode.getText().toString());

		// Chooses a six-digit code that is sure to differ from the real one.
		type(faster, R.id.edt_AuthCode, code.equals("111111") ? "222222" : "111111");
		assertEquals("验证码错误", clickToast(faster, R.id.tv_login));
		assertNull(user.token);
		type(faster, R.id.edt_AuthCode, code);
		faster.findViewById(R.id.tv_login).performClick();
		assertEquals(MainActivity.class.getName(), awaitStarted(faster));
		assertEquals(user.token, userSp().getString("token_id", ""));
	}

	@Test
	public void registerLogsInAndOpensStorePhotosOnceOnly() {
		String phone = newPhone();
		RegisterActivity register = open(RegisterActivity.class);
		String code = smsCode(register, phone, R.id.edt_rgst_pNo, R.id.tv_rgst_getAuthCode);
		type(register, R.id.edt_rgst_authCode, code);
		type(register, R.id.edt_rgst_pwd, "secret1");
		register.findViewById(R.id.tv_next).performClick();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(register).getNextStartedActivity()) != null);
		// A successful registration logs the user in and opens the store photo screen, with the
		// phone passed in the phoneNum extra.
		assertEquals(StoreImgActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(phone, next[0].getStringExtra("phoneNum"));
		User user = server.users.get(phone);
		assertEquals("secret1", user.password);
		assertEquals(user.token, userSp().getString("token_id", ""));

		RegisterActivity again = open(RegisterActivity.class);
		type(again, R.id.edt_rgst_authCode, smsCode(again, phone, R.id.edt_rgst_pNo, R.id.tv_rgst_getAuthCode));
		type(again, R.id.edt_rgst_pwd, "secret2");
		// A second registration of the same phone is refused, and the stored password stays the
		// first one.
		assertEquals("该手机号已注册", clickToast(again, R.id.tv_next));
		assertEquals("secret1", user.password);
	}

	@Test
	public void formsRefuseBadInputBeforeSending() {
		LoginFasterActivity faster = open(LoginFasterActivity.class);
		ShadowToast.reset();
		// This eleven-digit string is refused as soon as it is typed, before any click, and the
		// code button stays disabled.
		type(faster, R.id.edt_PheNumber, "12345678901");
		assertEquals("请输入正确的手机号码", awaitToast());
		assertFalse(faster.findViewById(R.id.tv_getAuthCode).isClickable());
		assertEquals("请输入一个正确的手机号", clickToast(faster, R.id.tv_login));

		String phone = newPhone();
		RegisterActivity register = open(RegisterActivity.class);
		// One digit short, so the register form rejects the number before checking the code.
		type(register, R.id.edt_rgst_pNo, phone.substring(1));
		assertEquals("请输入正确的手机号码!", clickToast(register, R.id.tv_next));
		type(register, R.id.edt_rgst_pNo, phone);
		assertEquals("请输入验证码!", clickToast(register, R.id.tv_next));
		type(register, R.id.edt_rgst_authCode, "123456");
		// With a code present, the five-character password fails the 6-16 rule.
		type(register, R.id.edt_rgst_pwd, "12345");
		assertEquals("请输入6-16位英文或数字!", clickToast(register, R.id.tv_next));

		RetrievePasswordActivity retrieve = open(RetrievePasswordActivity.class);
		type(retrieve, R.id.edt_rpwd_pNo, phone);
		assertEquals("请输入验证码!", clickToast(retrieve, R.id.tv_rpwd_commit));
		UpdatePasswordActivity update = open(UpdatePasswordActivity.class);
		type(update, R.id.edt_upwd_oldPwd, "secret1");
		type(update, R.id.edt_upwd_newPwd, "12345");
		assertEquals("请输入6-16位英文或数字!", clickToast(update, R.id.tv_confirmUpdatePwd));
	}

	@Test
	public void retrievedPasswordReplacesTheOldOne() {
		User user = server.accounts.addAccount(newPhone(), "oldpass1");
		RetrievePasswordActivity retrieve = open(RetrievePasswordActivity.class);
		String code = smsCode(retrieve, user.phone, R.id.edt_rpwd_pNo, R.id.tv_rGetAuthCode);
		type(retrieve, R.id.edt_rpwd_authCode, code.equals("111111") ? "222222" : "111111");
		type(retrieve, R.id.edt_rpwd_pwd, "newpass1");
		// A wrong code leaves the password unchanged; the right one replaces it and closes the
		// screen.
		assertEquals("验证码错误", clickToast(retrieve, R.id.tv_rpwd_commit));
		type(retrieve, R.id.edt_rpwd_authCode, code);
		assertEquals("找回密码成功!", clickToast(retrieve, R.id.tv_rpwd_commit));
		assertTrue(retrieve.isFinishing());
		// Only the new password logs in after the reset.
		assertEquals("账号或密码错误", login(user.phone, "oldpass1"));
		assertEquals(MainActivity.class.getName(), login(user.phone, "newpass1"));
	}

	@Test
	public void changedPasswordReplacesTheOldOneOnlyWithTheRightOldOne() {
		User user = signedIn();
		UpdatePasswordActivity update = open(UpdatePasswordActivity.class);
		type(update, R.id.edt_upwd_oldPwd, "secret2");
		type(update, R.id.edt_upwd_newPwd, "newpass1");
		// The change is refused unless the old password matches; after success only the new
		// password works.
		assertEquals("原密码错误", clickToast(update, R.id.tv_confirmUpdatePwd));
		type(update, R.id.edt_upwd_oldPwd, "secret1");
		assertEquals("修改成功", clickToast(update, R.id.tv_confirmUpdatePwd));
		assertTrue(update.isFinishing());
		assertEquals("账号或密码错误", login(user.phone, "secret1"));
		assertEquals(MainActivity.class.getName(), login(user.phone, "newpass1"));
	}

	@Test
	public void expiredLoginAsksToLogInAgainAndClearsTheUser() throws Exception {
		// Runs first, so a logout dialog left open by another test cannot take this call.
		freshDialogs();
		signedIn();
		// A token the server does not know makes the next request answer as an expired login.
		userSp().edit().putString("token_id", "expired").commit();
		UpdatePasswordActivity update = open(UpdatePasswordActivity.class);
		type(update, R.id.edt_upwd_oldPwd, "secret1");
		type(update, R.id.edt_upwd_newPwd, "newpass1");
		update.findViewById(R.id.tv_confirmUpdatePwd).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前登录已失效,请重新登陆!", ((TextView) dialog.findViewById(R.id.tv_logout_datails)).getText().toString());
		// Confirming the dialog clears the stored token, starts LoginActivity and finishes the
		// current screen.
		dialog.findViewById(R.id.tv_ortherConfirm).performClick();
		assertEquals("", userSp().getString("token_id", ""));
		assertEquals(LoginActivity.class.getName(), awaitStarted(update));
		assertTrue(update.isFinishing());
	}
}
