/*
 * Lets a user reset a forgotten password: they enter a phone number, request an SMS code, then
 * submit the phone number, the code and a new password. The phone field reports each change to
 * onInputPhoneNumber, which turns the code button on or off. onClickAuthCode posts an
 * RSA-encrypted token and starts a countdown in handler, which re-posts message 2 every second and
 * shares time, Buffer and canSendAuthCode with the click code. onClickRPwdCommit checks the three
 * fields before httpRetrievePwd posts them. Both server replies go through jsonUtils listeners,
 * whose failure branch shows the returned text.
 */
package com.valrivik.auto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivik.app.ThisApplication;
import com.valrivik.base.BaseActivity;
import com.valrivik.rsa.RSATools;
import com.valrivik.view.CustomEditTextAuthCode;
import com.valrivik.view.CustomEditTextPhone;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 界面名称：忘记密码
 * 界面功能：提供用户找回密码
 */
public class RetrievePasswordActivity extends BaseActivity implements CustomEditTextPhone.OnTextChangedListener{

	@ViewInject(R.id.img_back)
	private ImageView img_back;
	
	@ViewInject(R.id.tv_app_title)
	private TextView tv_app_title;
	
	@ViewInject(R.id.edt_rpwd_pNo)
	private CustomEditTextPhone edt_rpwd_pNo;
	
	@ViewInject(R.id.edt_rpwd_authCode)
	private CustomEditTextAuthCode edt_rpwd_authCode;
	
	@ViewInject(R.id.tv_rGetAuthCode)
	private TextView tv_rGetAuthCode;
	
	@ViewInject(R.id.edt_rpwd_pwd)
	private EditText edt_rpwd_pwd;
	
	@ViewInject(R.id.img_rPwdShow)
	private ImageView img_rPwdShow;
	
	@ViewInject(R.id.tv_rpwd_commit)
	private TextView tv_rpwd_commit;
	
	/**
	 * True while the password field is masked; onClickPwdShow flips it after each switch.
	 */
	boolean pwdHidden=true;
	/**
	 * False from the moment a code is requested until the countdown reaches zero or the screen is
	 * destroyed. While it is false, clicks on the code button send nothing and phone-number edits
	 * leave the button alone.
	 */
	boolean canSendAuthCode=true;
	
	@Override
	public void initCon() {
		super.initCon();
		setContentView(R.layout.activity_retrieve_password);
		// ViewUtils.inject must follow setContentView, since it looks up the annotated views in
		// the layout just set; every use of those fields below depends on it.
		ViewUtils.inject(this);
		ThisApplication.getInstance().addActivity(this);
		tv_app_title.setText(getResources().getString(R.string.retrievePassword));
		showInputMethodManager();
		edt_rpwd_pNo.setOnTextChangedListener(this);
		// Buffer must exist before the first countdown tick, because getStr appends into it.
		Buffer=new StringBuffer();
	}
	
	/**
	 * 返回按钮-》跳转至登录界面并销毁该界面
	 * @param view
	 */
	@OnClick(R.id.img_back)
	public void onClickBack(View view){
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
	
	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
	/**
	 * 获取验证码点击事件，获取之后跳转至验证码，同时清除验证码背景
	 * @param view
	 */
	@OnClick(R.id.tv_rGetAuthCode)
	public void onClickAuthCode(View view){
		// Focus moves and the button turns grey on every click, even when a countdown is running
		// and nothing else happens.
		edt_rpwd_authCode.requestFocus();
		tv_rGetAuthCode.setBackgroundColor(getResources().getColor(R.color.Cd0d0d0));
		if(canSendAuthCode){
			if(isMobileNO(edt_rpwd_pNo.getText().toString())){
				canSendAuthCode=false;
				tv_rGetAuthCode.setClickable(false);
				// Set to 61, not 60, because each tick decrements before it displays: the first
				// tick, one second later, shows 60s, and the 61st tick brings time to 0 and
				// restores the button.
				time=61;
				toaButtomCustom("正在发送验证码");
				// The countdown starts before the request is sent. A network failure does not
				// clear canSendAuthCode, so the button stays locked until the countdown ends.
				handler.sendEmptyMessageDelayed(2, 1000);
				//使用非对称加密传输数据
				StringBuffer buffer=new StringBuffer();
				// The token plaintext is the phone number and the current Unix time in whole
				// seconds, joined by &, e.g. 13812345678&1000 for a clock at 1000 seconds; it is
				// then encrypted with the public key string resource.
				buffer.append(edt_rpwd_pNo.getText().toString()).append("&").append(System.currentTimeMillis()/1000);
		     	String RsaCode=RSATools.encryptByPublic(buffer.toString(), str(R.string.public_key));
				RequestParams pm=new RequestParams();
				 pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
				 pm.addBodyParameter("phone_num", edt_rpwd_pNo.getText().toString());
				 pm.addBodyParameter("sms_token", RsaCode);
				 pm.addBodyParameter("device", getDevice());
			     pm.addBodyParameter("appver", getAppNo());
				http().send(HttpRequest.HttpMethod.POST, url(R.string.yzm), pm,new  RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Success here only means the request completed; dataGteAuthCode decides
                        // from the body whether the server accepted it.
                        dataGteAuthCode(responseInfo.result);
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						toaButtomCustom(getResources().getString(R.string.netWorkErrors));
					}
				});
			}else{
				toaButtomCustom("请输入正确的手机号码");
			}
			
		}
	}
	/**
	 * 界面事件-》忘记密码提交绑定服务器端
	 * @param view
	 */
	@OnClick(R.id.tv_rpwd_commit)
	public void onClickRPwdCommit(View view){
		// Checks run in order and stop at the first failure, moving focus to that field: the phone
		// pattern, then a non-empty code, then a password of at least six characters.
		if(!isMobileNO(edt_rpwd_pNo.getText().toString())){
			toaButtomCustom("请输入正确的手机号码!");
			edt_rpwd_pNo.requestFocus();
		}else if(TextUtils.isEmpty(edt_rpwd_authCode.getText())){
			toaButtomCustom("请输入验证码!");
			edt_rpwd_authCode.requestFocus();
		}else if(edt_rpwd_pwd.length() <6){
			toaButtomCustom("请输入6-16位英文或数字!");
			edt_rpwd_pwd.requestFocus();
		}else{
			httpRetrievePwd();
		}
	}
	
	/**
	 * 界面点击事件-》实现密码的暗文明文切换 
	 * @param view
	 */
	@OnClick(R.id.img_rPwdShow)
	public void onClickPwdShow(View view){
		if(pwdHidden){
			// Changing the input type moves the cursor to the start, so setSelection puts it back
			// after the last character.
			edt_rpwd_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			edt_rpwd_pwd.setSelection(edt_rpwd_pwd.getText().length());
			img_rPwdShow.setImageDrawable(getResources().getDrawable(R.drawable.img_open));
		}else {
			edt_rpwd_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			edt_rpwd_pwd.setSelection(edt_rpwd_pwd.getText().length());
			img_rPwdShow.setImageDrawable(getResources().getDrawable(R.drawable.img_close));
		}
		pwdHidden=!pwdHidden;
	}
	
	/**
	 * 界面初始化时自动弹出键盘用于输入手机号码
	 */
	public void showInputMethodManager(){
		 // The keyboard request runs 300 ms later on the Timer's own background thread, not on the
		 // UI thread.
		 Timer timer=new Timer();
		 timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) edt_rpwd_pNo.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edt_rpwd_pNo, 0);
			}
		}, 300);
	}
	
	/**
	 * 判断手机号码是否符合规范
	 */
	@Override
	public void onInputPhoneNumber(Editable s) {
		// While a countdown runs, edits to the number do nothing. With 11 characters that pass
		// isMobileNO the button becomes clickable and red. With 11 characters that fail, only a
		// toast is shown and the button keeps its state. Any other length disables the button and
		// turns it grey.
		if(canSendAuthCode){
           if(s.length()==11){
        	if(isMobileNO(s.toString())){
        		tv_rGetAuthCode.setClickable(true);
				tv_rGetAuthCode.setBackgroundColor(getResources().getColor(R.color.CC22414));
			}else{
				toaButtomCustom("请输入正确的手机号码");
			}
		  }else{
	           tv_rGetAuthCode.setClickable(false);
			   tv_rGetAuthCode.setBackgroundColor(getResources().getColor(R.color.Cd0d0d0));
		  }
	   }
		
	}
	
	/**
	 * 倒计时组件
	 */
	int time;
	private StringBuffer Buffer=null;
	 /**
	  * Bound to the looper of the thread that constructs the activity, so ticks run in turn with
	  * the click handlers. Only message 2 is handled, and each tick re-posts it while time is at
	  * least 1.
	  */
	 @SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
	
		@Override
		public void handleMessage(android.os.Message msg) {
			if(msg.what==2){
				    time--;
			        tv_rGetAuthCode.setText(getStr(time));
			        if(time>=1){
			        	handler.sendEmptyMessageDelayed(2, 1000);
			        	tv_rGetAuthCode.setClickable(false);
				        tv_rGetAuthCode.setBackgroundColor(getResources().getColor(R.color.Cd0d0d0));
			        }else{
			        	// Once time reaches 0 the countdown ends: the text reverts,
			        	// canSendAuthCode is set again and the button is re-enabled.
			        	handler.removeMessages(2);
			        	tv_rGetAuthCode.setText("获取验证码");
			        	canSendAuthCode=true;
			        	tv_rGetAuthCode.setClickable(true);
			        	tv_rGetAuthCode.setBackgroundColor(getResources().getColor(R.color.CC22414));
			        }
			}
			
		};
	};
	
	/**
	 * 重发验证码的倒计时文字
	 * @param time
	 * @return
	 */
	public String getStr(int time){
        // One StringBuffer is cleared and refilled on each tick, so time 42 yields 42s后重发.
        Buffer.delete(0, Buffer.length());
		return Buffer.append(time).append("s后重发").toString();
	}
	
	/**
	 * 校验手机号
	 * @param mobiles
	 * @return
	 */
	@Override
	public boolean isMobileNO(String mobiles){  
        // The pattern is compiled on every call. It accepts exactly 11 digits whose first three
        // match the listed prefixes, so 13812345678 passes, while 12812345678 and any 10-digit
        // number fail.
        Pattern p = Pattern.compile("^(13[0-9]|14[57]|15[0-35-9]|17[6-8]|18[0-9])[0-9]{8}$");  
        Matcher m = p.matcher(mobiles);  
        return m.matches();  
    }	
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    Buffer=null;
		// Removing pending ticks stops handler from touching the views after destruction; the
		// button is then put back to its idle state.
		handler.removeMessages(2);
    	tv_rGetAuthCode.setText("获取验证码");
    	canSendAuthCode=true;
    	tv_rGetAuthCode.setClickable(true);
    	tv_rGetAuthCode.setBackgroundColor(getResources().getColor(R.color.CC22414));
	}
	
	/**
	 * 获取验证码 返回结果
	 * @param data
	 */
	public void dataGteAuthCode(String data){
		// A successful reply changes nothing on screen; a failed one shows the text jsonUtils
		// passes back.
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
	
	/**
	 * 找回密码
	 */
	public void httpRetrievePwd(){
		// The dialog is dismissed in both callbacks, so it closes whatever the network outcome.
		CustomProgressDialog.show(this, "正在加载");
		RequestParams pm=new RequestParams();
		 pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
		 pm.addBodyParameter("device", getDevice());
	     pm.addBodyParameter("appver", getAppNo());
	     pm.addBodyParameter("phone_num", edt_rpwd_pNo.getText().toString());
	     pm.addBodyParameter("verify", edt_rpwd_authCode.getText().toString());
	     pm.addBodyParameter("password", edt_rpwd_pwd.getText().toString());
	     http().send(HttpRequest.HttpMethod.POST, url(R.string.httpRetrievePwd), pm, new RequestCallBack<String>() {
	    	         
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CustomProgressDialog.dismss();
				resultHttpRetrievePwd(responseInfo.result);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				toaButtomCustom(getResources().getString(R.string.netWorkErrors));
				CustomProgressDialog.dismss();
			}
		});
	}
	
	/**
	 * 找回密码返回的结果
	 * @param data
	 */
	public void resultHttpRetrievePwd(String data){
		jsonUtils(data, new JsonUtilsListener() {
			@Override
			public void onSuccess() {
				toaButtomCustom("找回密码成功!");
				// On success the activity only finishes; unlike the back paths, it does not start
				// LoginActivity itself.
				finish();
			}
			@Override
			public void onFailure(String data) {
				toaButtomCustom(data);
			}
		});
	}
}
