/*
 * Registers a user by phone number: the user requests an SMS code, enters it with a password, and
 * submits. Requesting a code starts a resend countdown in which `handler` re-posts message 2 every
 * second, and `time` and `canSendAuthCode` are shared by the click handler, the phone listener and
 * that countdown. A successful registration leads straight to login(), which stores the parsed
 * LoginModel in `model` and then logs in to EMChatManager. That callback posts to `mhandler`,
 * which saves or clears the user SharedPreferences and then opens StoreImgActivity either way.
 */
package com.valrivik.auto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivik.app.ThisApplication;
import com.valrivik.base.BaseActivity;
import com.valrivik.model.LoginModel;
import com.valrivik.rsa.RSATools;
import com.valrivik.storeimg.StoreImgActivity;
import com.valrivik.view.CustomEditText;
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

/**注册
 *  
 */

public class RegisterActivity extends BaseActivity implements CustomEditTextPhone.OnTextChangedListener {
	@ViewInject(R.id.tv_app_title)
	private TextView tv_app_title;
	@ViewInject(R.id.tv_rgst_getAuthCode)
	private TextView tv_rgst_getAuthCode;
	@ViewInject(R.id.img_back)
	// 返回
	private ImageView img_back;
	@ViewInject(R.id.tv_next)
	private TextView tv_next;
	@ViewInject(R.id.edt_rgst_pNo)
	private CustomEditTextPhone edt_rgst_pNo;
	@ViewInject(R.id.edt_rgst_authCode)
	private CustomEditTextAuthCode edt_rgst_authCode;
	@ViewInject(R.id.edt_rgst_pwd)
	private CustomEditText edt_rgst_pwd;
	@ViewInject(R.id.img_rgst_pwdShow)
	// 密码用否隐藏
	private ImageView img_rgst_pwdShow;
	/**
	 * Set only in dataLogin's success path and read by mhandler, so mhandler's messages must
	 * follow a successful parse.
	 */
	LoginModel model;
	/**
	 * Seconds left in the resend countdown; handler decrements it once per tick.
	 */
	int time;
	/**
	 * False from the moment a code request is sent until the countdown reaches zero or onDestroy
	 * resets it.
	 */
	boolean canSendAuthCode = true;
	// 密码当前是否隐藏
	boolean pwdHidden = true;
	/**
	 * Reused by getStr for each countdown label; created in initCon and set to null in onDestroy.
	 */
	StringBuffer Buffer = null;

	@Override
	public void initCon() {
		super.initCon();
		setContentView(R.layout.activity_register);
		ViewUtils.inject(this);
		ThisApplication.getInstance().addActivity(this);
		// 初始化名字
		tv_app_title.setText(getResources().getString(R.string.registerAname));
		// 手机号码输入监听事件
		edt_rgst_pNo.setOnTextChangedListener(this);
		Buffer = new StringBuffer();
		showInputMethodManager();
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	// 点击选择市区
	@OnClick(R.id.tv_pleaseSelect)
	public void onClickPleaseSelect(View view) {
		Intent intent = new Intent(this, GetShopGetAddressStrActivity.class);
		// Opens the area picker and waits for its result under request code 33333.
		startActivityForResult(intent, 33333);
	}

	// 点击返回
	@OnClick(R.id.img_back)
	public void onClickBack(View view) {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	// 获取验证码
	@OnClick(R.id.tv_rgst_getAuthCode)
	public void onClickGetAuthCode(View view) {
		edt_rgst_authCode.requestFocus();
		tv_rgst_getAuthCode.setBackgroundColor(getResources().getColor(R.color.Cd0d0d0));
		// canSendAuthCode is false while a countdown is running, so repeated taps send no second
		// SMS request until the countdown resets it.
		if (canSendAuthCode) {
			if (isMobileNO(edt_rgst_pNo.getText().toString())) {
				canSendAuthCode = false;
				tv_rgst_getAuthCode.setClickable(false);
				// Starting at 61 makes the first tick, one second later, show "60s后重发".
				time = 61;
				toaButtomCustom("验证码已发送");
				// The countdown starts before the server answers, so a failed request still blocks
				// resending until it ends.
				handler.sendEmptyMessageDelayed(2, 1000);
				// -------RSA 加密----
				StringBuffer buffer = new StringBuffer();
				// The plaintext is the phone number, "&", then the current Unix time in seconds,
				// e.g. "13812345678&" followed by those seconds.
				buffer.append(edt_rgst_pNo.getText().toString()).append("&").append(System.currentTimeMillis() / 1000);
				// Encrypted with the public key held in a string resource and sent as sms_token
				// next to the plain number.
				String RsaCode = RSATools.encryptByPublic(buffer.toString(), str(R.string.public_key));
				//------------------
				RequestParams pm = new RequestParams();
				pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
				pm.addBodyParameter("phone_num", edt_rgst_pNo.getText().toString());
				pm.addBodyParameter("sms_token", RsaCode);
				pm.addBodyParameter("device", getDevice());
				pm.addBodyParameter("appver", getAppNo());
				http().send(HttpRequest.HttpMethod.POST, url(R.string.yzm), pm, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dataGteAuthCode(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						toaButtomCustom(getResources().getString(R.string.netWorkErrors));
					}
				});
			} else {
				toaButtomCustom("请输入正确的手机号码!");
			}
		}
	}

	// 手机验证码接口数据
	public void dataGteAuthCode(String data) {
		jsonUtils(data, new JsonUtilsListener() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onFailure(String data) {
				toaButtomCustom(data);
			}
		});
	}

	// 验证码获取延时机制
	public String getStr(int time) {
		Buffer.delete(0, Buffer.length());
		return Buffer.append(time).append("s后重发").toString();
	}

	@OnClick(R.id.img_rgst_pwdShow)
	// 密码是否显示
	public void onClickPwdShow(View view) {
		// Moving the cursor to the end keeps the caret after the text, since changing the input
		// type resets the selection.
		if (pwdHidden) {
			edt_rgst_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			edt_rgst_pwd.setSelection(edt_rgst_pwd.getText().length());
			img_rgst_pwdShow.setImageDrawable(getResources().getDrawable(R.drawable.img_open));
		} else {
			edt_rgst_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			edt_rgst_pwd.setSelection(edt_rgst_pwd.getText().length());
			img_rgst_pwdShow.setImageDrawable(getResources().getDrawable(R.drawable.img_close));
		}
		pwdHidden = !pwdHidden;
	}

	// 下一步
	@OnClick(R.id.tv_next)
	public void onClickNext(View view) {
		if (!isMobileNO(edt_rgst_pNo.getText().toString())) {
			toaButtomCustom("请输入正确的手机号码!");
			edt_rgst_pNo.requestFocus();
		} else if (TextUtils.isEmpty(edt_rgst_authCode.getText().toString())) {
			toaButtomCustom("请输入验证码!");
			edt_rgst_authCode.requestFocus();
		} else if (edt_rgst_pwd.getText().toString().trim().length() < 6) {
			toaButtomCustom("请输入6-16位英文或数字!");
			edt_rgst_pwd.requestFocus();
		} else {
			httpRegister();
		}
	}

	// 注册
	@OnClick(R.id.tv_rgst_register)
	public void onClickRegister(View view) {
		toaButtomCustom("点击了");
	}

	// 验证是否为手机
	@Override
	public boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits whose first three fall in the listed ranges: "13812345678"
		// matches, "15412345678" fails because 154 is excluded, and ten digits always fail.
		Pattern p = Pattern.compile("^(13[0-9]|14[57]|15[0-35-9]|17[3-8]|18[0-9])[0-9]{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	// 用户注册
	public void httpRegister() {
		CustomProgressDialog.show(this, "加载中..");
		RequestParams pm = new RequestParams();
		pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
		pm.addBodyParameter("device", getDevice());
		pm.addBodyParameter("appver", getAppNo());
		// The values are trimmed before sending; the password's length was checked trimmed too.
		pm.addBodyParameter("phone_num", edt_rgst_pNo.getText().toString().trim());
		pm.addBodyParameter("verify", edt_rgst_authCode.getText().toString().trim());
		pm.addBodyParameter("password", edt_rgst_pwd.getText().toString().trim());
		http().send(HttpRequest.HttpMethod.POST, url(R.string.httpRegister), pm, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CustomProgressDialog.dismss();
				dataHttpRegister(responseInfo.result);
				System.out.println("注册数据" + responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				CustomProgressDialog.dismss();
				toaButtomCustom(getResources().getString(R.string.netWorkErrors));

			}
		});
	}

	// 注册接口数据
	public void dataHttpRegister(String data) {
		jsonUtils(data, new JsonUtilsListener() {

			@Override
			public void onSuccess() {

				login();// 自动帮用户登录
			}

			@Override
			public void onFailure(String data) {
				toaButtomCustom(data);
			}
		});
	}

	@Override
	public void onInputPhoneNumber(Editable s) {
		if (canSendAuthCode) {
			if (s.length() == 11) {
				if (isMobileNO(s.toString())) {
					tv_rgst_getAuthCode.setClickable(true);
					tv_rgst_getAuthCode.setBackgroundColor(getResources().getColor(R.color.CC22414));
				} else {
					// Only a number of exactly 11 characters that fails the pattern shows this
					// toast.
					toaButtomCustom("请输入正确的手机号码");
				}
			} else {
				tv_rgst_getAuthCode.setClickable(false);
				tv_rgst_getAuthCode.setBackgroundColor(getResources().getColor(R.color.Cd0d0d0));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Buffer = null;
		handler.removeMessages(2);
		tv_rgst_getAuthCode.setText("获取验证码");
		canSendAuthCode = true;
		tv_rgst_getAuthCode.setClickable(true);
		tv_rgst_getAuthCode.setBackgroundColor(getResources().getColor(R.color.CC22414));
	}

	// 系统输入键盘弹出
	public void showInputMethodManager() {
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) edt_rgst_pNo.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edt_rgst_pNo, 0);
			}
		}, 300);
	}

	// 用户登录接口
	public void login() {
		CustomProgressDialog.show(this, "登录中..");
		RequestParams pm = new RequestParams();
		pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
		pm.addBodyParameter("logintype", "1");
		pm.addBodyParameter("phone_num", edt_rgst_pNo.getText().toString().trim());
		pm.addBodyParameter("password", edt_rgst_pwd.getText().toString().trim());
		pm.addBodyParameter("device", getDevice());
		pm.addBodyParameter("appver", getAppNo());
		http().send(HttpRequest.HttpMethod.POST, url(R.string.httplogin), pm, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dataLogin(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				CustomProgressDialog.dismss();
				toaButtomCustom(getResources().getString(R.string.netWorkErrors));
			}
		});
	}

	// 登录接口数据
	public void dataLogin(final String json) {
		jsonUtils(json, new JsonUtilsListener() {

			@Override
			public void onSuccess() {
				// 获取模型数据
				model = gson().fromJson(json, LoginModel.class);
				if (TextUtils.isEmpty(model.getResult().getHxname()) || TextUtils.isEmpty(model.getResult().getHxpassword())) {
					toaButtomCustom("接入聊天服务器失败!!");
					ThisApplication.getInstance().getUserSp().edit().clear().commit();
					CustomProgressDialog.dismss();
					return;
				}
				String hxName = model.getResult().getHxname(),
				hxPassword = model.getResult().getHxpassword();
				// The callback posts to mhandler instead of touching views, so the result is
				// handled on the thread that created the handler.
				EMChatManager.getInstance().login(hxName, hxPassword, new EMCallBack() {// 回调
							@Override
							public void onSuccess() {
								mhandler.sendEmptyMessage(1);
							}

							@Override
							public void onProgress(int progress, String status) {

							}

							@Override
							public void onError(int code, String message) {
								mhandler.sendEmptyMessage(2);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
									}
								});
							}
						});
			}

			@Override
			public void onFailure(String data) {
				CustomProgressDialog.dismss();
				toaButtomCustom(data);
			}
		});

	}

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				CustomProgressDialog.dismss();
				// 登录SharedPreferences
				SharedPreferences.Editor editor = ThisApplication.getInstance().getUserSp().edit();
				// Each value is read from the model parsed in dataLogin and committed together at
				// the end.
				editor.putString("phone_num", model.getResult().getPhone_num());
				editor.putString("token_id", model.getResult().getToken_id());
				editor.putString("userName", model.getResult().getUsername());
				editor.putString("addr_name", model.getResult().getAddr_name());
				editor.putString("addr_phone", model.getResult().getAddr_phone());
				editor.putString("address", model.getResult().getAddress());
				editor.putString("toppic", model.getResult().getToppic());
				// 商家认证
				editor.putString("rlegal", model.getResult().getRlegal());
				editor.putString("repair_address", model.getResult().getRepair_address());
				editor.putString("repair_name", model.getResult().getRepair_name());
				editor.putString("repair_contact", model.getResult().getRepair_contact());
				editor.putString("hxname", model.getResult().getHxname());
				editor.putString("hxpassword", model.getResult().getHxpassword());
				editor.commit();
				ThisApplication.getInstance().setUserName(model.getResult().getHxname());
				ThisApplication.getInstance().setPassword(model.getResult().getHxpassword());
				// 设置当前的用户
				EMChatManager.getInstance().updateCurrentUserNick(ThisApplication.currentUserNick.trim());
				Intent intent = new Intent(RegisterActivity.this, StoreImgActivity.class);
				intent.putExtra("phoneNum", edt_rgst_pNo.getText().toString().trim());
				startActivity(intent);
				finish();
			} else if (msg.what == 2) {
				CustomProgressDialog.dismss();
				toaButtomCustom("接入聊天服务器失败!");
				// On failure the stored user data is cleared, but navigation still goes ahead.
				ThisApplication.getInstance().getUserSp().edit().clear().commit();
				Intent intent = new Intent(RegisterActivity.this, StoreImgActivity.class);
				intent.putExtra("phoneNum", edt_rgst_pNo.getText().toString().trim());
				startActivity(intent);
				finish();
			}
		}
	};
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				time--;
				tv_rgst_getAuthCode.setText(getStr(time));
				if (time >= 1) {
					// Re-posting from inside handleMessage keeps one pending tick at a time.
					sendEmptyMessageDelayed(2, 1000);
					tv_rgst_getAuthCode.setClickable(false);
					tv_rgst_getAuthCode.setBackgroundColor(getResources().getColor(R.color.Cd0d0d0));
				} else {
					handler.removeMessages(2);
					tv_rgst_getAuthCode.setText("获取验证码");
					canSendAuthCode = true;
					tv_rgst_getAuthCode.setClickable(true);
					tv_rgst_getAuthCode.setBackgroundColor(getResources().getColor(R.color.CC22414));
				}
			}
		}
	};
}
