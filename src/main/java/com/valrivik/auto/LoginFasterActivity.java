/*
 * Runs a quick login by phone number and SMS code. The phone field gates the get-code button, and
 * the code field gates the login button. A code request starts a 61-second countdown on the
 * handler and sends an RSA token. A login request posts the phone and code. On success the
 * response is kept in model and used to log in to EMChatManager. Handler message 1 then saves the
 * user data and opens MainActivity, while message 3 clears the stored user data. The shared fields
 * time and canSendAuthCode tie the countdown, the click handlers and the text listeners together.
 */
package com.valrivik.auto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivik.app.ThisApplication;
import com.valrivik.base.BaseActivity;
import com.valrivik.model.LoginModel;
import com.valrivik.rsa.RSATools;
import com.valrivik.view.CustomEditTextAuthCode;
import com.valrivik.view.CustomEditTextPhone;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 快捷登陆
 * 
 */
public class LoginFasterActivity extends BaseActivity implements CustomEditTextPhone.OnTextChangedListener,
		CustomEditTextAuthCode.OnAuthCodeListener {

	@ViewInject(R.id.tv_app_title)
	private TextView app_title;
	@ViewInject(R.id.edt_PheNumber)
	private CustomEditTextPhone edt_PheNumber; // 手机号码
	@ViewInject(R.id.edt_AuthCode)
	private CustomEditTextAuthCode edt_AuthCode; // 验证码
	@ViewInject(R.id.tv_getAuthCode)
	private TextView tv_getAuthCode; // 获取验证码
	@ViewInject(R.id.tv_login)
	private TextView tv_login;
	@ViewInject(R.id.img_back)
	private ImageView img_back;

	/**
	 * Filled from the login response before the chat login starts, and read by handler message 1
	 * once that login succeeds.
	 */
	LoginModel model;
	/**
	 * Seconds left in the resend countdown; set to 61 by getAuthCode and decremented once per
	 * handler message 2.
	 */
	int time;
	/**
	 * False from a code request until the countdown ends; while false, phone edits leave the
	 * get-code button alone and taps only report the seconds left.
	 */
	boolean canSendAuthCode = true;
	/**
	 * Reused by getStr for the countdown label; created in initCon and set to null in onDestroy.
	 */
	private StringBuffer Buffer = null;

	@Override
	public void initCon() {
		super.initCon();
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		app_title.setText(getResources().getString(R.string.KJLogin));
		Buffer = new StringBuffer();
	}

	@OnClick(R.id.img_back)
	public void onClickBack(View v) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Recomputes both button states from the fields' current text, since the content may have
		// changed while the activity was stopped; only the phone length is tested here, not its
		// pattern.
		if (edt_PheNumber.getText().length() == 11) {
			tv_getAuthCode.setClickable(true);
			tv_getAuthCode.setBackgroundColor(getResources().getColor(R.color.CC22414));
		} else {
			tv_getAuthCode.setClickable(false);
			tv_getAuthCode.setBackgroundColor(getResources().getColor(R.color.Cd0d0d0));
		}
		if (TextUtils.isEmpty(edt_AuthCode.getText().toString())) {
			tv_login.setClickable(false);
			tv_login.setPressed(true);
		} else {
			tv_login.setClickable(true);
			tv_login.setPressed(false);
		}
	}

	@Override
	public void initView() {
		super.initView();
		edt_PheNumber.setOnTextChangedListener(this);
		edt_AuthCode.setOnAuthCodeListener(this);
		tv_getAuthCode.setClickable(false);
		tv_getAuthCode.setBackgroundColor(getResources().getColor(R.color.Cd0d0d0));
		tv_login.setClickable(false);
		tv_login.setPressed(true);
		showInputMethodManager();
	}

	/** 延迟显示软键盘 */
	public void showInputMethodManager() {
		// The keyboard is requested 300 ms later from the Timer's thread, which gives the phone
		// field time to be laid out and focusable.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) edt_PheNumber.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edt_PheNumber, 0);
				// The one task is done, so the timer's thread ends.
				timer.cancel();
			}
		}, 300);
	}

	/**
	 * 当输入手机号码改变时触发
	 */
	@Override
	public void onInputPhoneNumber(Editable s) {
		// During a countdown the handler owns the button's look, so edits are ignored until
		// canSendAuthCode is true again.
		if (canSendAuthCode) {
			if (s.length() == 11) {
				// An 11-digit number that fails the pattern only shows a warning and leaves the
				// button as it was.
				if (isMobileNO(s.toString())) {
					tv_getAuthCode.setClickable(true);
					tv_getAuthCode.setBackgroundColor(getResources().getColor(R.color.CC22414));
				} else {
					toaButtomCustom("请输入正确的手机号码");
				}
			} else {
				tv_getAuthCode.setClickable(false);
				tv_getAuthCode.setBackgroundColor(getResources().getColor(R.color.Cd0d0d0));
			}
		}
	}

	/**
	 * 当输入验证码改变时触发
	 */
	@Override
	public void onAuthCodeChange(Editable s) {
		// Any non-empty code enables login and clears the pressed look used to show it as
		// disabled.
		if (s.length() > 0) {
			tv_login.setClickable(true);
			tv_login.setPressed(false);
		} else if (s.length() == 0) {
			tv_login.setClickable(false);
			tv_login.setPressed(true);
		}
	}

	/**
	 * 当点击获取验证码按钮时触发
	 */
	@OnClick(R.id.tv_getAuthCode)
	public void getAuthCode(View v) {
		tv_getAuthCode.setBackgroundColor(getResources().getColor(R.color.Cd0d0d0));
		if (canSendAuthCode) {
			if (isMobileNO(edt_PheNumber.getText().toString())) {
				// The flag is cleared before the request goes out, so repeated taps during the
				// countdown fall through to the remaining-seconds message.
				canSendAuthCode = false;
				tv_getAuthCode.setClickable(false);
				tv_getAuthCode.setPressed(true);
				// The first tick comes one second later and shows 60; the label counts down to 1
				// and resets on the tick that reaches 0.
				time = 61;
				toaButtomCustom("正在发送验证码");
				handler.sendEmptyMessageDelayed(2, 1000);
				StringBuffer buffer = new StringBuffer();
				// The token plaintext is the phone number, an ampersand and the current Unix time
				// in seconds, for example 13000000000&T, encrypted with the public key string
				// resource.
				buffer.append(edt_PheNumber.getText().toString()).append("&").append(System.currentTimeMillis() / 1000);
				String RsaCode = RSATools.encryptByPublic(buffer.toString(), str(R.string.public_key));
				RequestParams pm = new RequestParams();
				pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
				pm.addBodyParameter("phone_num", edt_PheNumber.getText().toString());
				pm.addBodyParameter("sms_token", RsaCode);
				pm.addBodyParameter("device", getDevice());
				pm.addBodyParameter("appver", getAppNo());
				getData(url(R.string.yzm), pm);
			} else {
				toaButtomCustom("你输入的手机号不正确");
			}
		} else {
			toaButtomCustom(time + "s后重新发送");
		}
	}

	/**
	 * 当点击登陆按时触发
	 */
	@OnClick(R.id.tv_login)
	public void login(View v) {
		if (isMobileNO(edt_PheNumber.getText().toString())) {
			CustomProgressDialog.show(this, "登录中..");
			RequestParams pm = new RequestParams();
			pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
			pm.addBodyParameter("logintype", "2");
			// Phone and code are trimmed here, while the code request sends the phone untrimmed;
			// logintype 2 marks this as the code-based login.
			pm.addBodyParameter("phone_num", edt_PheNumber.getText().toString().trim());
			pm.addBodyParameter("verify", edt_AuthCode.getText().toString().trim()); // 验证码
			pm.addBodyParameter("device", getDevice());
			pm.addBodyParameter("appver", getAppNo());
			getData(url(R.string.httplogin), pm);
		} else {
			toaButtomCustom("请输入一个正确的手机号");
		}
	}

	/**
	 * 当点击获取验证码时触发服务端请求，登陆中时触发服务端请求
	 * 
	 * @param url
	 *            请求的地址
	 */
	public void getData(final String url, final RequestParams pm) {
		http().send(HttpRequest.HttpMethod.POST, url, pm, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The response is routed by comparing the request URL against the two resource
				// URLs, so any other URL gets no handling on success.
				if (url.equals(url(R.string.yzm))) {
					verifyData(responseInfo.result);
				} else if (url.equals(url(R.string.httplogin))) {
					loginData(responseInfo.result);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On a network failure the progress dialog is closed whether or not one was shown;
				// a code request shows none.
				CustomProgressDialog.dismss();
				toaButtomCustom(getResources().getString(R.string.netWorkErrors));
			}
		});
	}

	/**
	 * 验证码网络请求返回数据
	 * 
	 * @param response
	 *            返回的数据
	 */
	public void verifyData(String response) {
		// Only failures are acted on, with jsonUtils supplying the message to show; the countdown
		// keeps running either way.
		jsonUtils(response, new JsonUtilsListener() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(String data) {
				toaButtomCustom(data);
			}
		});

	}

	/**
	 * 登陆网络请求返回数据
	 * 
	 * @param response
	 *            返回的数据
	 */
	public void loginData(final String response) {
		CustomProgressDialog.dismss();
		jsonUtils(response, new JsonUtilsListener() {

			@Override
			public void onSuccess() {
				// The response is parsed again into LoginModel, and the chat login runs only when
				// both the hx name and the hx password are non-empty.
				model = gson().fromJson(response, LoginModel.class);

				if (!TextUtils.isEmpty(model.getResult().getHxname()) && !TextUtils.isEmpty(model.getResult().getHxpassword())) {
					String hxName = model.getResult().getHxname();
					String hxPassword = model.getResult().getHxpassword();
					EMChatManager.getInstance().login(hxName, hxPassword, new EMCallBack() {
						@Override
						public void onSuccess() {
							// EMCallBack may run off the UI thread, so the outcome is passed to
							// the handler as message 1 or 3 instead of touching views here.
							handler.sendEmptyMessage(1);
						}

						@Override
						public void onProgress(int progress, String status) {
						}

						@Override
						public void onError(int code, String message) {
							handler.sendEmptyMessage(3);
							runOnUiThread(new Runnable() {
								public void run() {
								}
							});
						}
					});
				} else {
					toaButtomCustom("登录失败!!");
					// Clearing the user preferences leaves no partial login data behind when the
					// chat credentials are missing.
					ThisApplication.getInstance().getUserSp().edit().clear().commit();
					CustomProgressDialog.dismss();
				}

			}

			@Override
			public void onFailure(String data) {
				toaButtomCustom(data);
			}
		});

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 2 is the once-per-second countdown tick; each tick re-posts itself while
			// time is at least 1.
			if (msg.what == 2) {
				time--;
				tv_getAuthCode.setText(getStr(time));
				if (time >= 1) {
					handler.sendEmptyMessageDelayed(2, 1000);
					tv_getAuthCode.setClickable(false);
					tv_getAuthCode.setBackgroundColor(getResources().getColor(R.color.Cd0d0d0));
				} else {
					// At time 0 the label, the send flag and the button colour are restored
					// together so a new code can be requested.
					handler.removeMessages(2);
					tv_getAuthCode.setText("获取验证码");
					canSendAuthCode = true;
					tv_getAuthCode.setClickable(true);
					tv_getAuthCode.setBackgroundColor(getResources().getColor(R.color.CC22414));
				}
			} else if (msg.what == 1) {
				// Every value from the login result is written in one commit, and the activity
				// navigates to MainActivity only after that commit.
				CustomProgressDialog.dismss();
				SharedPreferences.Editor editor = ThisApplication.getInstance().getUserSp().edit();
				editor.putString("phone_num", model.getResult().getPhone_num());
				editor.putString("token_id", model.getResult().getToken_id());
				editor.putString("userName", model.getResult().getUsername());
				editor.putString("addr_name", model.getResult().getAddr_name());
				editor.putString("addr_phone", model.getResult().getAddr_phone());
				editor.putString("address", model.getResult().getAddress());
				editor.putString("toppic", model.getResult().getToppic());
				editor.putString("rlegal", model.getResult().getRlegal());
				editor.putString("repair_address", model.getResult().getRepair_address());
				editor.putString("repair_name", model.getResult().getRepair_name());
				editor.putString("repair_contact", model.getResult().getRepair_contact());
				editor.putString("hxname", model.getResult().getHxname());
				editor.putString("hxpassword", model.getResult().getHxpassword());
				editor.commit();
				ThisApplication.getInstance().setUserName(model.getResult().getHxname());
				ThisApplication.getInstance().setPassword(model.getResult().getHxpassword());
				EMChatManager.getInstance().updateCurrentUserNick(ThisApplication.currentUserNick.trim());
				Intent intent = new Intent(LoginFasterActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
			else if (msg.what == 3) {
				// Message 3 is the chat login failure; the saved user data is wiped so no
				// half-completed login remains.
				CustomProgressDialog.dismss();
				toaButtomCustom("登录失败!");
				ThisApplication.getInstance().getUserSp().edit().clear().commit();
			}

		};
	};

	public String getStr(int time) {
		// The shared buffer is emptied first, so time 45 yields exactly "45s后重发".
		Buffer.delete(0, Buffer.length());
		return Buffer.append(time).append("s后重发").toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Buffer = null;
		// Pending ticks are removed so no countdown message reaches the handler after this point.
		handler.removeMessages(2);
		tv_getAuthCode.setText("获取验证码");
		canSendAuthCode = true;
		tv_getAuthCode.setClickable(true);
		tv_getAuthCode.setBackgroundColor(getResources().getColor(R.color.CC22414));
	}

	@Override
	public boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits whose first three fall in the listed ranges: 13000000000
		// matches, while 16000000000 and 1300000000 (ten digits) do not.
		Pattern p = Pattern.compile("^(13[0-9]|14[57]|15[0-35-9]|17[6-8]|18[0-9])[0-9]{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
}
