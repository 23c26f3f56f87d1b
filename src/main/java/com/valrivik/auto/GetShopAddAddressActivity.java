/*
 * Collects a consignee's name, phone, province-city-county and street address, posts them to the
 * server, and closes once the reply parses as success. The region is not typed in. Tapping the
 * select field opens GetShopGetAddressStrActivity with request code 33333. onActivityResult copies
 * the six ids and names that activity returns with result code 22222 into fields, and
 * httpAddAddress later sends them. onClickSave reads the form into fields and validates them in
 * order; it calls httpAddAddress only after every check passes, and a network failure or rejected
 * reply shows a toast and leaves the form open.
 */
package com.valrivik.auto;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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

/**
 * 提货点新增收货地址界面
 * **/

public class GetShopAddAddressActivity extends BaseActivity{
	//标题
	@ViewInject(R.id.tv_app_title)
	private TextView app_title;
	//返回按钮
	@ViewInject(R.id.img_back)
	private ImageView img_back;
	//收货人姓名
	@ViewInject(R.id.edt_add_name)
	private EditText edt_add_name;
	//收货人手机号
	@ViewInject(R.id.edt_add_no)
	private EditText edt_add_no;
	//选择省市
	@ViewInject(R.id.tv_pleaseSelect)
	private TextView tv_pleaseSelect;
	//省市区显示
	@ViewInject(R.id.tv_add_address)
	private TextView tv_add_address;
	//详细地址
	@ViewInject(R.id.edt_add_detailsAddress)
	private EditText edt_add_detailsAddress;
	//保存按钮
	@ViewInject(R.id.tv_add_save)
	private TextView tv_add_save;
	
	
	/**
	 * Snapshots of the form, taken by onClickSave just before the request is built; httpAddAddress
	 * reads these fields, not the views.
	 */
	String name=null;
	String phone=null;
	String cities=null;
	
	String detailsAddress=null;
	
	/**
	 * Set only by onActivityResult, so they stay null until the picker returns; each later pick
	 * overwrites all six, and any extra it did not send becomes null.
	 */
	String province_id=null;
	String province_name=null;
	String city_id=null;
	String city_name=null;
	String county_id=null;
	String county_name=null;
	
	@Override
	public void initCon() {
		super.initCon();
		// The layout must be set before ViewUtils.inject, which finds the @ViewInject fields in
		// it; injecting first would leave those fields null.
		setContentView(R.layout.activity_add_getshop_address);
		ViewUtils.inject(this);	
		ThisApplication.getInstance().addActivity(this);
		showInputMethodManager();
	}
	
	
	//打开键盘
	public void showInputMethodManager(){
		// Each call starts a new Timer, cancelled once its one task has run.
		final Timer timer = new Timer();  
        // The task runs once, 300 ms after scheduling, on the Timer's own thread rather than the
        // main thread.
        timer.schedule(new TimerTask(){  
            public void run() {
                // The service is reached through the name field's context, and the keyboard is
                // asked to open for that field with no extra flags.
                InputMethodManager inputManager = (InputMethodManager) edt_add_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edt_add_name, 0);
                timer.cancel();
            }  
        },300); 
	}
	
	
	@Override
	public void initView() {
		super.initView();
		app_title.setText(getResources().getString(R.string.newAddAddress));
	}
	
	
	@Override
	public void initData() {
		super.initData();
	}
	
	
	@OnClick(R.id.img_back)
	public void onClickBack(View v){
		finish();
	}
	
	
	@OnClick(R.id.tv_pleaseSelect)
	public void onClickPleaseSelect(View v){
		Intent intent=new Intent(GetShopAddAddressActivity.this, GetShopGetAddressStrActivity.class);
		// 33333 is the request code that onActivityResult checks, so results from any other launch
		// are ignored there.
		startActivityForResult(intent, 33333);
		
	}
	
	
	//重写onActivityResult方法来处理传递过来的值
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match. The picker sets 22222 only when it ends with a selection, so
		// leaving it with its back button, which just finishes, keeps the current region.
		if(requestCode==33333&&resultCode==22222){
			 province_id=data.getStringExtra("province_id");//得到传递过来省ID
			 province_name=data.getStringExtra("province_name");//得到传递过来的省名
			 city_id=data.getStringExtra("city_id");//得到传递过来的市ID
			 city_name=data.getStringExtra("city_name");//得到传递过来的市名
			 county_id=data.getStringExtra("county_id");//得到传递过来的区ID
			 county_name=data.getStringExtra("county_name");//得到传递过来的区名
			 
			 // The three names are joined with no separator, so A, B and C show as "ABC".
			 // onClickSave later checks this shown text to see that a region was picked.
			 StringBuffer sb=new StringBuffer();
			 sb
			 .append(province_name)
			 .append(city_name)
			 .append(county_name);
			 tv_add_address.setText(sb.toString());
		}
		
	}
	
	
	
	@OnClick(R.id.tv_add_save)
	public void onClickSave(View v){
		name=edt_add_name.getText().toString();//收货人
		phone=edt_add_no.getText().toString();//收货人手机号
		cities=tv_add_address.getText().toString();//省市区
		detailsAddress=edt_add_detailsAddress.getText().toString();
		
		// Checks run in order and stop at the first failure, each with its own toast. Only the
		// name is trimmed, so a name of just spaces fails, but spaces in the phone or address
		// count toward their lengths. The phone needs at least 11 characters (10 fails, 11 passes)
		// and the detail address at least 5; only these minimums are tested here.
		if(TextUtils.isEmpty(name.trim())){
			toaButtomCustom("请输入收货人1~5个字符");
		}else if(phone.length()<11){
			toaButtomCustom("请输入收货人手机或固话");
			edt_add_no.requestFocus();
		}else if(TextUtils.isEmpty(cities)){
			toaButtomCustom("请选择省市");
		}
		
		else if(detailsAddress.length()<5){
			toaButtomCustom("请输入详细地址5~35个字符");
			edt_add_detailsAddress.requestFocus();
		}else{
			httpAddAddress();
		}
	}
	
	
	//网络请求新增收货地址
	public void httpAddAddress(){
		
		// Each callback dismisses the dialog, so it closes whether the request succeeds or fails.
		CustomProgressDialog.show(this, "加载中..");
		RequestParams pm=new RequestParams();
		pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
		pm.addBodyParameter("token_id", getToken());
		pm.addBodyParameter("device", getDevice());
		pm.addBodyParameter("appver", getAppNo());
		
		pm.addBodyParameter("name", name);
		pm.addBodyParameter("phone", phone);
		pm.addBodyParameter("province_id", province_id);
		// A level that the picker did not reach has no name; it is sent as null for the server to
		// judge, the others trimmed.
		pm.addBodyParameter("province_name", province_name == null ? null : province_name.trim());
		pm.addBodyParameter("city_id", city_id);
		pm.addBodyParameter("city_name", city_name == null ? null : city_name.trim());
		pm.addBodyParameter("county_id", county_id);
		pm.addBodyParameter("county_name", county_name == null ? null : county_name.trim());
		// Only the address is trimmed here; name and phone go as typed.
		pm.addBodyParameter("address", detailsAddress.trim());
		
		http().send(HttpRequest.HttpMethod.POST, url(R.string.httpAddAddress), pm, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CustomProgressDialog.dismss();
				// result is the raw response body, which dataAddAddress hands to jsonUtils to
				// judge.
				dataAddAddress(responseInfo.result);
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				toaButtomCustom(getResources().getString(R.string.netWorkErrors));
				CustomProgressDialog.dismss();
			}
		});
		
	}
	
	
	//解析网络请求过来的json字符串
	public void dataAddAddress(String data){
		
		// On success the activity finishes without setting a result. On failure, the string
		// jsonUtils passes is shown as a toast and the form stays for another try.
		jsonUtils(data, new JsonUtilsListener() {
			
			@Override
			public void onSuccess() {
				finish();
			}
			
			@Override
			public void onFailure(String data) {
				toaButtomCustom(data);
			}
		});
		
	}

}
