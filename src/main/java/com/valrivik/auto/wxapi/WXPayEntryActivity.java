/*
 * Shows the result of a WeChat Pay payment. The SDK delivers the result through handleIntent into
 * onResp, which sets the result image and text and the label of the action button. Intents
 * arriving at creation and later through onNewIntent are both passed to the SDK. The action button
 * then acts on that label, reopening payment selection or the order list, and return-home routes
 * back through the application object.
 */
package com.valrivik.auto.wxapi;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivik.app.ThisApplication;
import com.valrivik.auto.OrderListActivty;
import com.valrivik.auto.R;
import com.valrivik.auto.SelectionPaymentActivity;
import com.valrivik.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

//检查微信支付是否成功
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	/**
	 * Views are null until ViewUtils.inject runs.
	 */
	@ViewInject(R.id.img_back)
	private ImageView img_back;
	@ViewInject(R.id.tv_app_title)
	private TextView tv_app_title;
	@ViewInject(R.id.img_wx_psySucessImage)
	private ImageView img_wx_psySucessImage;// 支付现状图片
	@ViewInject(R.id.tv_wx_payResultString)
	private TextView tv_wx_payResultString;// 支付状态
	@ViewInject(R.id.tv_wx_seeOrderDetails)
	private TextView tv_wx_seeOrderDetails;// 订单详情
	@ViewInject(R.id.tv_wx_returnHomePage)
	private TextView tv_wx_returnHomePage;// 返回首页

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;

	@Override
	public void initCon() {
		super.initCon();
		setContentView(R.layout.activity_pay_result);
		ViewUtils.inject(this);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

		// Runs after view injection because onResp, called from here, writes to the injected
		// views.
		api.handleIntent(getIntent(), this);
		ThisApplication.getInstance().addActivity(this);
		tv_app_title.setText("支付结果");

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the latest intent before the SDK parses it.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Requests from WeChat are not handled; only responses matter here.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	// 返回
	@OnClick(R.id.img_back)
	public void onClickBack(View view) {
		finish();
	}

	// 订单详情,根据判断不同
	@OnClick(R.id.tv_wx_seeOrderDetails)
	public void onClcikSeeOrderDetails(View view) {
		// Chooses by the label onResp set: the failure/cancel label retries payment, the success
		// label opens orders, and any other label does nothing.
		if (tv_wx_seeOrderDetails.getText().toString().equals("重试")) {
			Intent intent = new Intent(this, SelectionPaymentActivity.class);
			// The order number is read from the application object, not from this activity's
			// intent.
			intent.putExtra("OrderNumber", ThisApplication.getInstance().getNewPayOrderNumber());
			startActivity(intent);
			finish();

		} else if (tv_wx_seeOrderDetails.getText().toString().equals("查看订单")) {
			// Closes the tracked order list activity before a fresh one is started.
			ThisApplication.getInstance().finishOrderListActivity();
			Intent intent = new Intent(this, OrderListActivty.class);
			intent.putExtra("NO", "1");
			startActivity(intent);
			finish();
		}
	}

	// 返回首页
	@OnClick(R.id.tv_wx_returnHomePage)
	public void onClickReturnHomePage(View view) {
		finish();
		if (ThisApplication.getInstance().getOrderListActivty() != null) {
			ThisApplication.getInstance().finishOrderListActivity();
		}
		// Finishes this screen first, then hands the value 1 to the application object.
		ThisApplication.getInstance().setPayResultActivityToMainActivity(1);
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		// errCode is compared as text: 0, -1 and -2 each close payment selection; -1 and -2 show
		// the same failure view, and any other code leaves the views unchanged.
		if (String.valueOf(resp.errCode).equals("0")) {// 支付成功
			ThisApplication.getInstance().finishSelectPayActivity();
			img_wx_psySucessImage.setImageDrawable(getResources().getDrawable(R.drawable.pay_ok));
			tv_wx_payResultString.setText(getResources().getText(R.string.payStrSucess));
			tv_wx_seeOrderDetails.setText("查看订单");

		} else if (String.valueOf(resp.errCode).equals("-1")) {// 支付失败
			ThisApplication.getInstance().finishSelectPayActivity();
			img_wx_psySucessImage.setImageDrawable(getResources().getDrawable(R.drawable.pay_no));
			tv_wx_payResultString.setText(getResources().getText(R.string.payStrFaild));
			tv_wx_seeOrderDetails.setText("重试");

		} else if (String.valueOf(resp.errCode).equals("-2")) {// 取消支付
			ThisApplication.getInstance().finishSelectPayActivity();
			img_wx_psySucessImage.setImageDrawable(getResources().getDrawable(R.drawable.pay_no));
			tv_wx_payResultString.setText(getResources().getText(R.string.payStrFaild));
			tv_wx_seeOrderDetails.setText("重试");

		}
	}
}
