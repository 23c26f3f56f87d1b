/*
 * Splash screen that waits one second, then opens the welcome screen on first launch, or else the
 * main or login screen depending on a stored token. initCon reads the FIRST flag, which defaults
 * to true, and posts message 1 or 2 to handler. Handling message 1 sets FIRST to false, so later
 * launches take path 2.
 */
package com.valrivik.auto;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valrivik.app.ThisApplication;
import com.valrivik.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;

public class StartActivity extends BaseActivity {

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				ThisApplication.getInstance().getSp().edit()
						.putBoolean("FIRST", false).commit();
				startActivity(new Intent(StartActivity.this, WelcomeActivity.class));
				finish();
			} else if(msg.what == 2){
				if(signLogin()){
					startActivity(new Intent(StartActivity.this, MainActivity.class));
					finish();
				}else{
					startActivity(new Intent(StartActivity.this, LoginActivity.class));
					finish();
				}
			}
		};
	};

	@Override
	public void initCon() {
		super.initCon();
		setContentView(R.layout.activity_start);
		ViewUtils.inject(this);
		boolean first = ThisApplication.getInstance().getSp()
				.getBoolean("FIRST", true);
		
		if(first){
			handler.sendEmptyMessageDelayed(1, 1000);
		}else{
			handler.sendEmptyMessageDelayed(2, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving during the delay drops the pending step, so no screen opens after the user left.
		handler.removeCallbacksAndMessages(null);
	}
	
	//判断是否登录
	public boolean signLogin(){
		// Any non-empty token_id counts as logged in; the token is not checked with the server
		// here.
		String token = ThisApplication.getInstance().getUserSp().getString("token_id", "");
		if(TextUtils.isEmpty(token)){
			return false;
		}else{
			return true;
		}
	}
}
