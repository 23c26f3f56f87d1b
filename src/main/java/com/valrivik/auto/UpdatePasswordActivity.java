/*
 * Lets the user change their password: it shows the username, offers two password fields with
 * show/hide toggles, and posts the old and new passwords to the server. A confirm tap runs
 * onClickConfirmUpdatePwd, which checks lengths and calls httpUpPwd. That method sends a POST with
 * session fields; its callback dismisses the progress dialog and hands the body to dataHttpUpPwd.
 * dataHttpUpPwd uses the inherited jsonUtils to toast and close on success, or to toast the
 * server's message on failure. The keyboard is raised 300 ms after setup, and Enter presses in
 * both fields are swallowed by onKey.
 */
package com.valrivik.auto;

import android.app.Service;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivik.app.ThisApplication;
import com.valrivik.base.BaseActivity;
import com.valrivik.view.CustomProgressDialog;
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

//修改密码
public class UpdatePasswordActivity extends BaseActivity implements View.OnKeyListener {
	@ViewInject(R.id.img_back)
	private ImageView img_back;
	@ViewInject(R.id.tv_app_title)
	private TextView tv_app_title;
	@ViewInject(R.id.tv_upwd_No)
	private TextView tv_upwd_No;
	@ViewInject(R.id.edt_upwd_oldPwd)
	private EditText edt_upwd_oldPwd;
	@ViewInject(R.id.edt_upwd_newPwd)
	private EditText edt_upwd_newPwd;
	@ViewInject(R.id.tv_confirmUpdatePwd)
	private TextView tv_confirmUpdatePwd;
	@ViewInject(R.id.img_upwd_oldPwdShow)
	private ImageView img_upwd_oldPwdShow;
	@ViewInject(R.id.img_upwd_newPwdShow)
	private ImageView img_upwd_newPwdShow;

	@Override
	public void initCon() {
		super.initCon();
		setContentView(R.layout.activity_update_password);
		// Must follow setContentView and come before any use of the injected views, which are null
		// until this call.
		ViewUtils.inject(this);
		// 将当前的Activity添加到管理集合中
		ThisApplication.getInstance().addActivity(this);
		tv_app_title.setText(getResources().getString(R.string.updatePassword));
		showInputMethodManager();
		tv_upwd_No.setTextColor(getResources().getColor(R.color.C000000));
		tv_upwd_No.setText(getUserName());
		// Routes key events from both password fields through onKey below, which consumes Enter.
		edt_upwd_oldPwd.setOnKeyListener(this);
		edt_upwd_newPwd.setOnKeyListener(this);
	}

	// 返回
	@OnClick(R.id.img_back)
	public void onClickBack(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		// Both views share this window, so either token closes the keyboard before the screen
		// finishes.
		imm.hideSoftInputFromWindow(edt_upwd_oldPwd.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(img_upwd_oldPwdShow.getWindowToken(), 0);
		finish();

	}

	/**
	 * True means the next tap reveals the old password; each tap switches the input type and icon,
	 * then flips this flag.
	 */
	boolean oldPwdHidden = true;

	// 显示密码与不显示密码
	@OnClick(R.id.img_upwd_oldPwdShow)
	public void onClickOldPwdShow(View view) {
		if (oldPwdHidden) {
			edt_upwd_oldPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			// Puts the cursor back at the end of the text after the input type changes.
			edt_upwd_oldPwd.setSelection(edt_upwd_oldPwd.getText().length());
			img_upwd_oldPwdShow.setImageDrawable(getResources().getDrawable(R.drawable.img_open));
		} else {
			edt_upwd_oldPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			edt_upwd_oldPwd.setSelection(edt_upwd_oldPwd.getText().length());
			img_upwd_oldPwdShow.setImageDrawable(getResources().getDrawable(R.drawable.img_close));
		}
		oldPwdHidden = !oldPwdHidden;
	}

	/**
	 * Same toggle as oldPwdHidden, for the new-password field.
	 */
	boolean newPwdHidden = true;

	// 显示密码与不显示密码
	@OnClick(R.id.img_upwd_newPwdShow)
	public void onClickNewPwdShow(View view) {
		if (newPwdHidden) {
			edt_upwd_newPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			edt_upwd_newPwd.setSelection(edt_upwd_newPwd.getText().length());
			img_upwd_newPwdShow.setImageDrawable(getResources().getDrawable(R.drawable.img_open));
		} else {
			edt_upwd_newPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			edt_upwd_newPwd.setSelection(edt_upwd_newPwd.getText().length());
			img_upwd_newPwdShow.setImageDrawable(getResources().getDrawable(R.drawable.img_close));
		}
		newPwdHidden = !newPwdHidden;
	}

	// 显示键盘
	public void showInputMethodManager() {
		// One-shot timer: after 300 ms its background thread asks for the keyboard on the
		// old-password field, then cancels itself.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) edt_upwd_oldPwd.getContext()
						.getSystemService(Service.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edt_upwd_oldPwd, 0);
				// The one task is done, so the timer's thread ends.
				timer.cancel();
			}
		}, 300);
	}

	// 确定修改密码
	@OnClick(R.id.tv_confirmUpdatePwd)
	public void onClickConfirmUpdatePwd(View view) {
		// Only a minimum of 6 characters, counted as sent (trimmed), is checked here; an empty field
		// also fails this test.
		if (edt_upwd_oldPwd.getText().toString().trim().length() < 6) {
			// Example: "abc12 " trims to 5 characters and stops here, while "  abcdef" trims to 6
			// and passes.
			toaButtomCustom("请输入6-16位英文或数字!");
			edt_upwd_oldPwd.requestFocus();
		} else if (edt_upwd_newPwd.getText().toString().trim().length() < 6) {
			toaButtomCustom("请输入6-16位英文或数字!");
			edt_upwd_newPwd.requestFocus();
		} else {
			// Reached only when both trimmed fields have at least 6 characters.
			httpUpPwd();
		}
	}

	// 修改密码
	public void httpUpPwd() {
		// The dialog shown here is dismissed in both the failure and success callbacks.
		CustomProgressDialog.show(this, "登录中..");
		RequestParams pm = new RequestParams();
		pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
		// The session token, device, app version and username come from BaseActivity getters, not
		// from this screen.
		pm.addBodyParameter("token_id", getToken());
		pm.addBodyParameter("device", getDevice());
		pm.addBodyParameter("appver", getAppNo());
		pm.addBodyParameter("username", getUserName());
		// The same trimmed values that passed validation are sent.
		pm.addBodyParameter("oldpassword", edt_upwd_oldPwd.getText().toString().trim());
		pm.addBodyParameter("newpassword", edt_upwd_newPwd.getText().toString().trim());
		// The endpoint is resolved from a string resource through the inherited url helper.
		http().send(HttpRequest.HttpMethod.POST, url(R.string.httpUpPwd), pm, new RequestCallBack<String>() {
			// 发送失败
			@Override
			public void onFailure(HttpException error, String msg) {
				// Transport failure: the screen stays open with the fields intact, so the user can
				// retry.
				CustomProgressDialog.dismss();
				toaButtomCustom(getResources().getString(R.string.netWorkErrors));
			}

			// 获取数据
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CustomProgressDialog.dismss();
				// Parses before printing, so the raw response is logged after handling.
				dataHttpUpPwd(responseInfo.result);
				System.out.println("修改密码数据" + responseInfo.result);
			}
		});
	}

	// 返回数据
	public void dataHttpUpPwd(String data) {
		// jsonUtils judges success from the response body; on failure its message text is shown as
		// it stands.
		jsonUtils(data, new JsonUtilsListener() {

			@Override
			public void onSuccess() {
				toaButtomCustom("修改成功");
				// Closes the screen only after the server reports success.
				finish();
			}

			@Override
			public void onFailure(String data) {
				toaButtomCustom(data);

			}
		});
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Consumes only the key-down of Enter; key-ups and all other keys return false and pass
		// on.
		if ((KeyEvent.KEYCODE_ENTER == keyCode) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			return true;
		}
		// 只是过滤enter建，如果需要处理其他事件，return false出去，由其他地方处理。
		return false;
	}

}
