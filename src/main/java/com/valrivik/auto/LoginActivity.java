/*
 * Signs a user in with a phone number and password, then logs into the chat service with the chat
 * name and password the server returns. onClickLogin checks the input lengths and calls login, and
 * login's reply goes to dataLogin. dataLogin parses the reply into the shared model field and
 * starts the chat login, whose callback sends message 1 or 2 to handler. handler then either
 * stores the user's data in the app's user preferences and opens MainActivity, or clears those
 * preferences. The progress dialog shown in login stays up until one of these end points dismisses
 * it.
 */
package com.valrivik.auto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivik.app.ThisApplication;
import com.valrivik.base.BaseActivity;
import com.valrivik.model.LoginModel;
import com.valrivik.view.CustomProgressDialog;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录
 *
 */
public class LoginActivity extends BaseActivity implements View.OnKeyListener {

	/**
	 * 标题
	 */
	@ViewInject(R.id.tv_app_title)
	private TextView app_title;
	/**
	 * 用户名
	 */
	@ViewInject(R.id.edt_userName)
	private EditText edt_userName;
	/**
	 * 用户密码
	 */
	@ViewInject(R.id.edt_userPwd)
	private EditText edt_userPwd;
	/**
	 * 密码显示小眼睛
	 */
	@ViewInject(R.id.img_pwdShow)
	private ImageView img_pwdShow;
	/**
	 * 忘记密码?
	 */
	@ViewInject(R.id.tv_forgotPasswords)
	private TextView tv_forgotPasswords;
	/**
	 * 登录按钮
	 */
	@ViewInject(R.id.tv_mainLogin)
	private TextView tv_mainLogin;
	/**
	 * 快速登入
	 */
	@ViewInject(R.id.tv_userFasterLogin)
	private TextView tv_userFasterLogin;
	/**
	 * 立即注册
	 */
	@ViewInject(R.id.tv_userRegister)
	private TextView tv_userRegister;

	// 为true时点击小眼睛显示密码,为false时隐藏密码
	/**
	 * pwdHidden starts true because the password field starts hidden; each tap on the eye icon
	 * flips it.
	 */
	boolean pwdHidden = true;
	StringBuffer bufferPwd = null;

	/**
	 * Set in dataLogin's success branch and read later by handler for message 1, which is only
	 * sent after that assignment.
	 */
	LoginModel model;

	@Override
	public void initCon() {
		super.initCon();
		setContentView(R.layout.activity_login2);
		ViewUtils.inject(this);
		app_title.setText(getResources().getString(R.string.login2Name));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears both fields whenever the screen stops, so coming back shows an empty form.
		edt_userName.setText("");
		edt_userPwd.setText("");
	}

	@Override
	public void initView() {
		super.initView();
		showInputMethodManager();
		// Both fields send their key events to onKey.
		edt_userName.setOnKeyListener(this);
		edt_userPwd.setOnKeyListener(this);
	}

	/**
	 * 立即注册
	 *
	 * @param view
	 */
	@OnClick(R.id.tv_userRegister)
	public void onClickUserRegister(View view) {
		// Each link button opens its own screen and finishes this one, so pressing back there does
		// not return here.
		startActivity(new Intent(this, RegisterActivity.class));
		finish();
	}

	/**
	 * 快速登录按钮
	 */
	@OnClick(R.id.tv_userFasterLogin)
	public void onClickFasterLogin(View view) {
		startActivity(new Intent(this, LoginFasterActivity.class));
		finish();
	}

	/**
	 * 忘记密码
	 *
	 * @param view
	 */
	@OnClick(R.id.tv_forgotPasswords)
	public void onClickForgotPwd(View view) {
		startActivity(new Intent(this, RetrievePasswordActivity.class));
		finish();
	}

	/**
	 * 登录按钮
	 *
	 * @param view
	 */
	@OnClick(R.id.tv_mainLogin)
	public void onClickLogin(View view) {
		// Lengths are checked on trimmed text, username first. For example, "ab" fails and moves
		// focus to the username field, and a 5-character password fails and moves focus to the
		// password field. The upper limits in the messages are not checked here.
		if (edt_userName.getText().toString().trim().length() < 3) {
			// 提示输入账号...
			toaButtomCustom("请输入3-25位英文或数字");
			edt_userName.requestFocus();
		} else if (edt_userPwd.getText().toString().trim().length() < 6) {
			// 提示输入密码
			toaButtomCustom("请输入6-16位英文或数字");
			edt_userPwd.requestFocus();
		} else {
			// 登录
			login();
		}
	}

	/**
	 * 小眼睛显示隐藏
	 *
	 * @param view
	 */
	@OnClick(R.id.img_pwdShow)
	public void onClickPwdShow(View view) {
		if (pwdHidden) {
			// Changing the input type resets the cursor, so it is moved back to the end.
			edt_userPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			edt_userPwd.setSelection(edt_userPwd.getText().length());
			img_pwdShow.setImageDrawable(getResources().getDrawable(
					R.drawable.img_open));
		} else {
			edt_userPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			edt_userPwd.setSelection(edt_userPwd.getText().length());
			img_pwdShow.setImageDrawable(getResources().getDrawable(
					R.drawable.img_close));
		}
		pwdHidden = !pwdHidden;
	}

	/**
	 * 登录接口
	 */
	public void login() {
		CustomProgressDialog.show(this, "登录中..");
		RequestParams pm = new RequestParams();
		pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
		// The phone number and password are trimmed here, as in the checks in onClickLogin.
		pm.addBodyParameter("logintype", "1");
		// 手机号
		pm.addBodyParameter("phone_num", edt_userName.getText().toString()
				.trim());
		// 密码
		pm.addBodyParameter("password", edt_userPwd.getText().toString().trim());
		pm.addBodyParameter("device", getDevice());
		pm.addBodyParameter("appver", getAppNo());
		http().send(HttpRequest.HttpMethod.POST, url(R.string.httplogin), pm,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// No dismiss here; dataLogin and handler close the progress dialog on
						// every outcome.
						dataLogin(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgressDialog.dismss();
						toaButtomCustom(getResources().getString(
								R.string.netWorkErrors));
					}
				});
	}

	/**
	 * 自动唤起键盘
	 */
	public void showInputMethodManager() {
		// Waits 300 ms on a Timer thread, then asks for the keyboard on the username field.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) edt_userName
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edt_userName, 0);
				// The one task is done, so the timer's thread ends.
				timer.cancel();
			}
		}, 300);
	}

	/**
	 * 登录json解析
	 *
	 * @param data
	 */
	public void dataLogin(final String data) {
		jsonUtils(data, new JsonUtilsListener() {
			@Override
			public void onSuccess() {
				// The whole reply is parsed into model. The chat name and chat password must both
				// be non-empty to continue.
				model = gson().fromJson(data, LoginModel.class);
				// hxname或hxpassword为空时清空本地数据
				if (!TextUtils.isEmpty(model.getResult().getHxname())
						&& !TextUtils.isEmpty(model.getResult().getHxpassword())) {
					final String hxName = model.getResult().getHxname();
					final String hxPassword = model.getResult().getHxpassword();
					// The chat login result is not handled here; it is forwarded to handler as
					// message 1 on success and message 2 on error.
					EMChatManager.getInstance().login(hxName, hxPassword, new EMCallBack() {

						@Override
						public void onSuccess() {
							handler.sendEmptyMessage(1);
						}

						@Override
						public void onProgress(int progress, String status) {

						}

						@Override
						public void onError(int code, String message) {
							// 清空本地的文件夹 .SharedPreferences
							handler.sendEmptyMessage(2);
							runOnUiThread(new Runnable() {
								public void run() {
								}
							});
						}
					});

				} else {// 清空本地的文件夹 .SharedPreferences
					// Without chat credentials the login counts as failed: the user preferences
					// are cleared and the dialog is closed.
					toaButtomCustom("登录失败!!");
					ThisApplication.getInstance().getUserSp().edit().clear()
							.commit();
					CustomProgressDialog.dismss();
				}

			}

			@Override
			public void onFailure(String data) {
				// The server rejected the login; its message is shown and the form stays filled
				// for another try.
				CustomProgressDialog.dismss();
				toaButtomCustom(data);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				CustomProgressDialog.dismss();
				SharedPreferences.Editor editor = ThisApplication.getInstance().getUserSp()
						.edit();
				// Every value below is written in a single commit before the app-wide chat name
				// and password are set and MainActivity opens.
				editor.putString("phone_num", model.getResult().getPhone_num());
				editor.putString("token_id", model.getResult().getToken_id());
				editor.putString("userName", model.getResult().getUsername());

				editor.putString("addr_name", model.getResult().getAddr_name());
				editor.putString("addr_phone", model.getResult()
						.getAddr_phone());
				editor.putString("address", model.getResult().getAddress());

				editor.putString("toppic", model.getResult().getToppic());
				editor.putString("rlegal", model.getResult().getRlegal());

				editor.putString("repair_address", model.getResult()
						.getRepair_address());
				editor.putString("repair_name",
						model.getResult().getRepair_name());
				editor.putString("repair_contact", model.getResult()
						.getRepair_contact());

				editor.putString("hxname", model.getResult().getHxname());
				editor.putString("hxpassword", model.getResult()
						.getHxpassword());
				editor.commit();
				ThisApplication.getInstance().setUserName(
						model.getResult().getHxname());
				ThisApplication.getInstance().setPassword(
						model.getResult().getHxpassword());
				// The app's current nickname is trimmed before it is sent to the chat service.
				EMChatManager.getInstance().updateCurrentUserNick(
						ThisApplication.currentUserNick.trim());
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				finish();
			} else if (msg.what == 2) {
				CustomProgressDialog.dismss();
				toaButtomCustom("登录失败!");
				ThisApplication.getInstance().getUserSp().edit().clear()
						.commit();
			}
		};
	};

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning true on Enter key-down consumes it, so Enter does nothing in either field.
		// Every other key, and Enter's key-up, returns false and is handled normally.
		if (KeyEvent.KEYCODE_ENTER == keyCode
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}
		return false;
	}

}
