/*
 * Lets the user edit or delete one saved delivery address whose values arrive through the
 * launching Intent. initView copies those original values into fields and into the form. The
 * region picker returns a new province, city and county into the new_* fields through
 * onActivityResult. UpdateAddress checks the form and posts it to the server, sending the original
 * region whenever a complete new one was not picked. Update and delete both post to the server and
 * close the screen only when jsonUtils reports success. Back compares the form with the originals
 * and asks for confirmation before dropping edits.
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
import com.valrivik.view.CustomDialogLogoutAlert;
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
 * 修改地址
 *
 */
public class GetShopUpdateAddressActivity extends BaseActivity {

	/**
	 * 展示标题
	 */
	@ViewInject(R.id.tv_app_title)
	private TextView app_title;
	/**
	 * 删除地址按钮
	 */
	@ViewInject(R.id.tv_app_right)
	private TextView tv_app_right;
	/**
	 * 收货人姓名
	 */
	@ViewInject(R.id.edt_ud_gsp_name)
	private EditText edt_ud_gsp_name;
	/**
	 * 展示区域地址
	 */
	@ViewInject(R.id.tv_ud_gsp_address)
	private TextView tv_ud_gsp_address;
	/**
	 * 联系电话
	 */
	@ViewInject(R.id.edt_ud_gsp_no)
	private EditText edt_ud_gsp_no;
	/**
	 * 点击选择地址
	 */
	@ViewInject(R.id.tv_pleaseSelect)
	private TextView tv_pleaseSelect;
	/**
	 * 详细地址
	 */
	@ViewInject(R.id.edt_ud_gsp_addressDetails)
	private EditText edt_ud_gsp_addressDetails;
	/**
	 * 确认修改按钮
	 */
	@ViewInject(R.id.tv_ads_updateConfirm)
	private TextView tv_ads_updateConfirm;
	/**
	 * 返回按钮
	 */
	@ViewInject(R.id.img_back)
	private ImageView img_back;
	/**
	 * Original values read from the Intent in initView; onClickBack compares the form against
	 * them, and UpdateAddress sends the region ones when no complete new region was picked.
	 */
	String completeAddress = null;
	String addr_id = null;
	String addr_name = null;
	String addr_phone = null;

	String province_id = null;
	String city_id = null;
	String county_id = null;
	String province_name = null;
	String city_name = null;
	String county_name = null;

	String addr_info = null;
	// 用来装取三个城市的显示文字
	StringBuffer citiesStr = null;
	/**
	 * Edited values; name, phone and details are filled by UpdateAddress, and the region ones by
	 * onActivityResult, so the region ones stay null until the picker returns a result.
	 */
	String new_addr_name = null;
	String new_addr_phone = null;

	String new_province_id = null;
	String new_city_id = null;
	String new_county_id = null;
	String new_province_name = null;
	String new_city_name = null;
	String new_county_name = null;
	String new_addr_info = null;
	// 用来装取三个城市的显示文字
	StringBuffer new_citiesStr = null;


	@Override
	public void initCon() {
		super.initCon();
		setContentView(R.layout.activity_update_getshop_address);
		// ViewUtils.inject fills the @ViewInject fields and binds the @OnClick methods from the
		// inflated layout, so it must come after setContentView.
		ViewUtils.inject(this);
		ThisApplication.getInstance().addActivity(this);
		// Both buffers are created here because initView appends to citiesStr and onActivityResult
		// appends to new_citiesStr.
		citiesStr = new StringBuffer();
		new_citiesStr = new StringBuffer();
	}

	@Override
	public void initView() {
		super.initView();
		app_title.setText(getResources().getString(R.string.updateAddress));
		tv_app_right.setText(getResources().getString(R.string.deleteAddress));
		tv_app_right.setTextSize(15);
		Intent intent = getIntent();

		addr_id = intent.getStringExtra("addr_id");
		addr_name = intent.getStringExtra("addr_name");
		addr_phone = intent.getStringExtra("addr_phone");

		province_id = intent.getStringExtra("province_id");
		city_id = intent.getStringExtra("city_id");
		county_id = intent.getStringExtra("county_id");

		province_name = intent.getStringExtra("province_name");
		city_name = intent.getStringExtra("city_name");
		county_name = intent.getStringExtra("county_name");

		addr_info = intent.getStringExtra("addr_info");
		edt_ud_gsp_name.setText(addr_name);
		// 光标到最后
		edt_ud_gsp_name.setSelection(edt_ud_gsp_name.getText().length());
		edt_ud_gsp_no.setText(addr_phone);
		// Province, city and county are joined with no separator, so names A, B and C give "ABC";
		// citiesStr keeps this text as the baseline that onClickBack compares the region label
		// with.
		citiesStr.append(province_name).append(city_name).append(county_name);
		tv_ud_gsp_address.setText(citiesStr.toString());
		edt_ud_gsp_addressDetails.setText(addr_info);
		// Opens the keyboard on the name field after a short delay.
		showInputMethodManager();
	}

	/**
	 * 返回
	 *
	 * @param view
	 */
	@OnClick(R.id.img_back)
	public void onClickBack(View view) {
		// 监听各个控件 是否有在修改
		if (!addr_name.equals(edt_ud_gsp_name.getText().toString().trim())) {
			// The name is compared after trim, so adding only trailing spaces still counts as
			// unchanged; the phone and details checks below trim in the same way.
			showDiolog("地址信息尚未保存,确定退出");
		} else if (!edt_ud_gsp_no.getText().toString().trim()
				.equals(addr_phone)) {
			showDiolog("地址信息尚未保存,确定退出");
		} else if (!tv_ud_gsp_address.getText().toString()
				.equals(citiesStr.toString())) {
			// The region label is compared untrimmed; it differs from citiesStr once
			// onActivityResult shows a different picked region.
			showDiolog("地址信息尚未保存,确定退出");
		} else if (!edt_ud_gsp_addressDetails.getText().toString().trim()
				.equals(addr_info)) {
			showDiolog("地址信息尚未保存,确定退出");
		} else {// 没有修改过直接finish
			finish();
		}
	}

	/**
	 * 删除地址
	 *
	 * @param view
	 */
	@OnClick(R.id.tv_app_right)
	public void onClickRight(View view) {
		// Only onConfrim sends the delete request; cancelling leaves the address untouched.
		CustomDialogLogoutAlert.showDialog(this, "提示", "是否确认删除这个收获地址?",
				new CustomDialogLogoutAlert.OnCallbackListener() {

					@Override
					public void onConfrim() {
						httpDeteleAddress(addr_id);
					}

					@Override
					public void onCancel() {

					}
				});
	}

	/**
	 * Confirmation used by onClickBack: confirming finishes and drops the edits, and cancelling
	 * keeps the form open as it is.
	 */
	public void showDiolog(String message) {
		CustomDialogLogoutAlert.showDialog(this, "提示", message,
				new CustomDialogLogoutAlert.OnCallbackListener() {

					@Override
					public void onConfrim() {
						finish();
					}

					@Override
					public void onCancel() {

					}
				});

	}

	/**
	 * Waits 300 ms on a Timer thread, then asks the input method service to show the keyboard for
	 * the name field.
	 */
	public void showInputMethodManager() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) edt_ud_gsp_name
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edt_ud_gsp_name, 0);
				// The one task is done, so the timer's thread ends.
				timer.cancel();
			}
		}, 300);
	}

	/**
	 * 确认修改
	 *
	 * @param view
	 */
	@OnClick(R.id.tv_ads_updateConfirm)
	public void onClickUpdateConfirm(View view) {
		UpdateAddress();
	}

	/**
	 * 收货地址修改
	 */
	public void UpdateAddress() {
		// The text is read untrimmed, and only the name check below trims it, so the phone and
		// details lengths count spaces; for example, "1234 " passes the 5-character details check.
		new_addr_name = edt_ud_gsp_name.getText().toString();
		new_addr_phone = edt_ud_gsp_no.getText().toString();
		new_addr_info = edt_ud_gsp_addressDetails.getText().toString();
		// The checks run in order and stop at the first failure with a toast: name not blank,
		// phone at least 11 characters (10 digits fail), region label not empty, and details at
		// least 5 characters.
		if (TextUtils.isEmpty(new_addr_name.trim())) {
			toaButtomCustom("请输入收货人1~5个字符");
		} else if (new_addr_phone.length() < 11) {
			toaButtomCustom("请输入收货人手机或固话");
		} else if (TextUtils.isEmpty(tv_ud_gsp_address.getText().toString())) {
			toaButtomCustom("请选择省市");
		} else if (new_addr_info.length() < 5) {
			toaButtomCustom("请输入详细地址5~35个字符");
		} else {
			// The progress dialog stays up until one of the request callbacks dismisses it.
			CustomProgressDialog.show(this, "加载中..");
			RequestParams pm = new RequestParams();
			pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
			pm.addBodyParameter("token_id", getToken());
			pm.addBodyParameter("device", getDevice());
			pm.addBodyParameter("appver", getAppNo());
			pm.addBodyParameter("addrid", addr_id);
			pm.addBodyParameter("name", new_addr_name);
			pm.addBodyParameter("phone", new_addr_phone);
			// 邮寄里面的详细地址
			pm.addBodyParameter("address", new_addr_info);
			// 未重新选择省市时沿用原来的省市
			if (new_province_id == null || new_city_id == null
					|| new_county_id == null || new_province_name == null
					|| new_city_name == null || new_county_name == null) {
				// If even one of the six new values is null, all six originals are sent, so the
				// region sent is never a mix of old and new values.
				pm.addBodyParameter("province_id", province_id);
				pm.addBodyParameter("city_id", city_id);
				pm.addBodyParameter("county_id", county_id);
				pm.addBodyParameter("province_name", province_name.trim());
				pm.addBodyParameter("city_name", city_name.trim());
				pm.addBodyParameter("county_name", county_name.trim());
			} else {
				pm.addBodyParameter("province_id", new_province_id);
				pm.addBodyParameter("city_id", new_city_id);
				pm.addBodyParameter("county_id", new_county_id);
				pm.addBodyParameter("province_name", new_province_name.trim());
				pm.addBodyParameter("city_name", new_city_name.trim());
				pm.addBodyParameter("county_name", new_county_name.trim());
			}

			// A reply goes to dataUpdateAddress, which closes the screen only on success. A
			// network failure shows a toast and keeps the form open for another try.
			http().send(HttpRequest.HttpMethod.POST, url(R.string.httpUpdateAddress), pm,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							CustomProgressDialog.dismss();
							dataUpdateAddress(responseInfo.result);
							System.out.println("修改地址数据" + responseInfo.result);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							toaButtomCustom(getResources().getString(
									R.string.netWorkErrors));
							CustomProgressDialog.dismss();
						}
					});

		}

	}

	/**
	 * 点击选择详细地址
	 */
	@OnClick(R.id.tv_pleaseSelect)
	public void onClickPleaseSelect(View view) {
		Intent intent = new Intent(this, GetShopGetAddressStrActivity.class);
		// This request code must match the one checked in onActivityResult.
		startActivityForResult(intent, 11111);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 22222 from this request is used; any other result leaves the new_*
		// fields and the label unchanged.
		if (requestCode == 11111 && resultCode == 22222) {
			new_province_id = data.getStringExtra("province_id");
			new_province_name = data.getStringExtra("province_name");
			new_city_id = data.getStringExtra("city_id");
			new_city_name = data.getStringExtra("city_name");
			new_county_id = data.getStringExtra("county_id");
			new_county_name = data.getStringExtra("county_name");
			// new_citiesStr is reused across picks, so it is emptied right after the label is set.
			// The label's length equals the buffer's length, so the delete clears the whole
			// buffer.
			new_citiesStr.append(new_province_name).append(new_city_name)
					.append(new_county_name);
			tv_ud_gsp_address.setText(new_citiesStr.toString());
			new_citiesStr.delete(0, tv_ud_gsp_address.length());
		}
	}

	/**
	 * 修改地址的json解析
	 */
	public void dataUpdateAddress(final String data) {
		// jsonUtils decides success from the reply. On success the screen closes; on failure the
		// server's message is shown and the form stays open for correction.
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

	/**
	 * 请求删除地址数据
	 */
	public void httpDeteleAddress(String id) {
		// Same request shape as the update, but only the address id is sent; onClickRight passes
		// the addr_id read in initView.
		CustomProgressDialog.show(this, "加载中..");
		RequestParams pm = new RequestParams();
		pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
		pm.addBodyParameter("token_id", getToken());
		pm.addBodyParameter("device", getDevice());
		pm.addBodyParameter("appver", getAppNo());
		pm.addBodyParameter("addrid", id);
		http().send(HttpRequest.HttpMethod.POST, url(R.string.httpDeteleAddress), pm,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CustomProgressDialog.dismss();
						dataDeteleAddress(responseInfo.result);
						System.out.println("删除地址的数据" + responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						toaButtomCustom(getResources().getString(
								R.string.netWorkErrors));
						CustomProgressDialog.dismss();
					}
				});
	}

	/**
	 * 删除地址的json解析
	 */
	public void dataDeteleAddress(final String data) {
		jsonUtils(data, new JsonUtilsListener() {

			@Override
			public void onSuccess() {
				finish();
			}

			// A failed delete shows the server's message and keeps the screen open.
			@Override
			public void onFailure(String data) {
				toaButtomCustom(data);

			}
		});
	}


}
