/*
 * Shows the outcome of a payment from the OrderNumber and state extras and offers a follow-up
 * action. initCon reads the extras, and initView uses state to pick the image, the result text and
 * the button label. The button's click handler branches on that label text, so the label also
 * serves as the screen's mode. Return-home finishes this screen, finishes any open order list and
 * sets the application's pay-result value.
 */
package com.valrivik.auto;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivik.app.ThisApplication;
import com.valrivik.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**相应支付账号的支付结果显示
 */
public class CplPayResultActivity extends BaseActivity{

	@ViewInject(R.id.img_back)
	private ImageView img_back;
	@ViewInject(R.id.tv_app_title)
	private TextView tv_app_title;
	@ViewInject(R.id.img_psySucessImage)
	private ImageView img_psySucessImage;
	@ViewInject(R.id.tv_payResultString)
	private TextView tv_payResultString;
	@ViewInject(R.id.tv_returnHomePage)
	private TextView tv_returnHomePage;
	@ViewInject(R.id.tv_seeOrderDetails)
	private TextView tv_seeOrderDetails;
	

	String OrderNumber,state;
	@Override
	public void initCon() {
		super.initCon();
		setContentView(R.layout.activity_payresult);
		ViewUtils.inject(this);
		ThisApplication.getInstance().addActivity(this);
		tv_app_title.setText(getResources().getText(R.string.payResult));
		
		Intent intent=getIntent();
		OrderNumber=intent.getStringExtra("OrderNumber");
		// getStringExtra gives null for a missing extra, and initView calls equals on state, so
		// the starting screen must supply state.
		state=intent.getStringExtra("state");
		
	}
	@Override
	public void initView() {
		super.initView();
		// Only the exact value "PAY" shows the pay_no image, the failure text and a retry label;
		// any other value shows the success layout.
		if (state.equals("PAY")) {
			img_psySucessImage.setImageDrawable(getResources().getDrawable(R.drawable.pay_no));
			tv_payResultString.setText(getResources().getText(R.string.payStrFaild));
			tv_seeOrderDetails.setText("重试");
		}else {
			img_psySucessImage.setImageDrawable(getResources().getDrawable(R.drawable.pay_ok));
			tv_payResultString.setText(getResources().getText(R.string.payStrSucess));
			tv_seeOrderDetails.setText("查看订单");
		}
		
	}
	@OnClick(R.id.img_back)
	public void onClickBack(View v){
		finish();
	}
	//查看订单详情
	@OnClick(R.id.tv_seeOrderDetails)
	public void onClickSeeOrderDateils(View view){
		// These literals must match the ones set in initView exactly; a label matching neither
		// makes the click do nothing.
		if (tv_seeOrderDetails.getText().toString().equals("重试")) {
			Intent intent=new Intent(CplPayResultActivity.this, SelectionPaymentActivity.class);
			intent.putExtra("OrderNumber", OrderNumber);
			startActivity(intent);
			finish();
		}else if (tv_seeOrderDetails.getText().toString().equals("查看订单")) {
			// An existing order list is finished before a new one is started with NO set to "1".
			ThisApplication.getInstance().finishOrderListActivity();
			Intent intent=new Intent(CplPayResultActivity.this, OrderListActivty.class);
			intent.putExtra("NO", "1");
			startActivity(intent);
			finish();
		}
	}
	@OnClick(R.id.tv_returnHomePage)
	public void onClickReturnHome(View v){
		finish();
		if (ThisApplication.getInstance().getOrderListActivty()!=null) {
			ThisApplication.getInstance().finishOrderListActivity();
		}
		ThisApplication.getInstance().setPayResultActivityToMainActivity(1);
	}
	
	
}
