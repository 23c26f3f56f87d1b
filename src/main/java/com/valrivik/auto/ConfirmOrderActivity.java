/*
 * Shows an order summary built from intent extras, collects a delivery address, posts the order
 * and hands off to the payment screen. initCon reads the goods id, total price, count and
 * serialized cart list, then initOpinion fills the address from the saved values returned by
 * inherited getters and setText fills up to three item rows. Address picks return through
 * onActivityResult with result code 10001, and onRestart may reload the saved address depending on
 * reloadSavedAddress. A click on the confirm button checks the address, orderConfirm posts it, and
 * dataOrderConfirm parses the reply, starts SelectionPaymentActivity and finishes this screen.
 */
package com.valrivik.auto;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrivik.app.ThisApplication;
import com.valrivik.base.BaseActivity;
import com.valrivik.model.OrderConfirmModel;
import com.valrivik.model.ShopCartModel;
import com.valrivik.view.CustomProgressDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class ConfirmOrderActivity extends BaseActivity implements View.OnKeyListener {
	
	@ViewInject(R.id.img_back)
	private ImageView img_back;
	
	@ViewInject(R.id.tv_app_title)
	private TextView app_title;
	
	@ViewInject(R.id.tv_sum)
	private TextView tv_sum;
	
	@ViewInject(R.id.tv_cfo_total)
	private TextView tv_cfo_total;
	
	/**
	 * NUm
	 */
	
	@ViewInject(R.id.tv_cfo_oneName)
	private TextView tv_cfo_oneName;
	
	@ViewInject(R.id.tv_cfo_onePc)
	private TextView tv_cfo_onePc;
	
	@ViewInject(R.id.tv_cfo_twoName)
	private TextView tv_cfo_twoName;
	
	@ViewInject(R.id.tv_cfo_twoPc)
	private TextView tv_cfo_twoPc;
	
	@ViewInject(R.id.tv_cfo_threeName)
	private TextView tv_cfo_threeName;
	
	@ViewInject(R.id.tv_cfo_threePc)
	private TextView tv_cfo_threePc;
	
	@ViewInject(R.id.tv_cfo_remark)
	private TextView tv_cfo_remark;
	
	/**
	 * no Remark
	 */
	@ViewInject(R.id.edt_cfo_remark)
	private EditText edt_cfo_remark;
	
	/**
	 * price
	 */
	@ViewInject(R.id.tv_cfo_price)
	private TextView tv_cfo_price;
	
	/**
	 * Layout
	 */
	@ViewInject(R.id.re_cfmo_order)
	private RelativeLayout re_cfmo_order;
	
	@ViewInject(R.id.re_order_details)
	private RelativeLayout re_order_details;
	
	@ViewInject(R.id.img_uodataAddress)
	private ImageView img_uodataAddress;
	
	@ViewInject(R.id.re_cfom_address)
	private RelativeLayout re_cfom_address;
	
	@ViewInject(R.id.tv_cfmo_userName)
	private TextView userName;
	
	@ViewInject(R.id.tv_cfmo_userPhone)
	private TextView userPhone;
	
	@ViewInject(R.id.tv_cfmo_userAddress)
	private TextView userAddress;
	
	@ViewInject(R.id.re_cfom_addAddress)
	private RelativeLayout re_cfom_addAddress;
	
	/**
	 * payState 
	 */
	@ViewInject(R.id.tv_cfmo_payState)
	private TextView tv_cfmo_payState;
	@ViewInject(R.id.tv_cfo_payDetails)
	private TextView tv_cfo_payDetails;
	@ViewInject(R.id.tv_cfo_payTime)
	private TextView tv_cfo_payTime;
	@ViewInject(R.id.tv_cfo_payTimeTxt)
	private TextView tv_cfo_payTimeTxt;
	
	/**
	 * oder
	 */
	@ViewInject(R.id.tv_cfmo_orderNumber)
	private TextView orderNumber;
	
	@ViewInject(R.id.tv_cfmo_orderTime)
	private TextView orderTime;
	
	/**
	 * confirmOrder
	 */
	@ViewInject(R.id.tv_confirmOrder)
	private TextView tv_confirmOrder;
	
	@ViewInject(R.id.tv_cfd_not_find_address)
	private TextView tv_cfd_not_find_address;
	
	/**
	 * chat
	 */
	@ViewInject(R.id.tv_app_right)
	private TextView tv_app_right;
	
	/**
	 * Raw strings from the intent extras; goodsPrice is sent as both total and goods_price, and
	 * goodsCount is shown as-is in tv_sum rather than counted from the list.
	 */
	String goodId,goodsPrice,goodsCount;

	ShopCartModel shopCartModel;
	
	/**
	 * Null until dataOrderConfirm parses a successful reply; the pay branch of onClickConfirmOrder
	 * reads its order code.
	 */
	OrderConfirmModel orderConfirmModel;
	
	@OnClick(R.id.tv_app_right)
	public void onClickAppRightChat(View v){
		toaButtomCustom("客服正忙");
	}
	
	@Override
	public void initCon() {
		super.initCon();
		setContentView(R.layout.activity_confirm_order);
		ViewUtils.inject(this);
		ThisApplication.getInstance().addActivity(this);
		app_title.setText(getResources().getString(R.string.confirmOrder));
		// Replaced at once by the goosList extra below; setText calls size() on the list, so that
		// extra must be present.
		shopList = new ArrayList<ShopCartModel.result>();
		Intent intent = getIntent();
		goodId = intent.getStringExtra("goodId");
		goodsPrice = intent.getStringExtra("goodsPrice");
		goodsCount = intent.getStringExtra("goodsCount");
		shopList = (ArrayList<ShopCartModel.result>) getIntent().getSerializableExtra("goosList");
		// Both calls use injected views, so they must follow ViewUtils.inject.
		initOpinion();
		setText();
		edt_cfo_remark.setOnKeyListener(this);
	}
	
	@OnClick(R.id.re_order_details)
	public void onClickOrderDetails(View v){
		Intent intent = new Intent(this, ConfirmOrderShopListActivity.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.img_uodataAddress)
	public void updateAddress(View v){
		Intent intent = new Intent(this, GetShopSelectActivity.class);
		// Request code 10000 marks a change of an existing address and 11111 below marks a first
		// address; onActivityResult branches on them.
		startActivityForResult(intent, 10000);
	}
	
	@OnClick(R.id.tv_cfd_not_find_address)
	public void addAddress(View v){
		Intent intent = new Intent(this, GetShopSelectActivity.class);
		startActivityForResult(intent, 11111);
	}
	
	private String userNameText = null;
	private String userPhoneText = null;
	private String userAddressText = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10001 is handled; any other result, such as a cancel, leaves the
		// address unchanged. Here the add panel is swapped for the address panel since no address
		// was shown before.
		if(requestCode == 11111 && resultCode == 10001){
			userAddressText = data.getStringExtra("ADDRESS");
			userPhoneText = data.getStringExtra("PHONE");
			userNameText = data.getStringExtra("NAME");
			re_cfom_addAddress.setVisibility(View.GONE);
			re_cfom_address.setVisibility(View.VISIBLE);
			setAddressText();
		}else if(requestCode == 10000 && resultCode == 10001){
			// Clearing reloadSavedAddress stops onRestart from reloading the saved address over the
			// one just picked, as long as the saved values are all present.
			reloadSavedAddress = false;
			// The panels are already in address mode for an update, so only the text changes.
			userAddressText = data.getStringExtra("ADDRESS");
			userPhoneText = data.getStringExtra("PHONE");
			userNameText = data.getStringExtra("NAME");
			setAddressText();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs when the activity comes back into view. If any saved address part is empty, the
		// address is read again and reloadSavedAddress is set so later restarts keep reloading it.
		if(TextUtils.isEmpty(getAddName()) || TextUtils.isEmpty(getAddPhone()) || TextUtils.isEmpty(getAaddress())){
			
			userNameText = getAddName();
			userPhoneText = getAddPhone();
			userAddressText = getAaddress();
			if(!TextUtils.isEmpty(userNameText) && 
					!TextUtils.isEmpty(userPhoneText) &&
					!TextUtils.isEmpty(userAddressText)){
				re_cfom_addAddress.setVisibility(View.GONE);
				re_cfmo_order.setVisibility(View.GONE);
				re_cfom_address.setVisibility(View.VISIBLE);
				setAddressText();
			}else{
				re_cfom_addAddress.setVisibility(View.VISIBLE);
				re_cfmo_order.setVisibility(View.GONE);
				re_cfom_address.setVisibility(View.GONE);
			}
			reloadSavedAddress = true;
		}else if(reloadSavedAddress){
			userNameText = getAddName();
			userPhoneText = getAddPhone();
			userAddressText = getAaddress();
			if(!TextUtils.isEmpty(userNameText) && 
					!TextUtils.isEmpty(userPhoneText) &&
					!TextUtils.isEmpty(userAddressText)){
				re_cfom_addAddress.setVisibility(View.GONE);
				re_cfmo_order.setVisibility(View.GONE);
				re_cfom_address.setVisibility(View.VISIBLE);
				setAddressText();
			}else{
				re_cfom_addAddress.setVisibility(View.VISIBLE);
				re_cfmo_order.setVisibility(View.GONE);
				re_cfom_address.setVisibility(View.GONE);
			}
		}else if(!TextUtils.isEmpty(getAddName()) && !TextUtils.isEmpty(getAddPhone()) && !TextUtils.isEmpty(getAaddress())){
			if(!TextUtils.isEmpty(userNameText) && 
					!TextUtils.isEmpty(userPhoneText) &&
					!TextUtils.isEmpty(userAddressText)){
				re_cfom_addAddress.setVisibility(View.GONE);
				re_cfmo_order.setVisibility(View.GONE);
				re_cfom_address.setVisibility(View.VISIBLE);
				setAddressText();
			}else{
				re_cfom_addAddress.setVisibility(View.VISIBLE);
				re_cfmo_order.setVisibility(View.GONE);
				re_cfom_address.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Starts true, so a restart with a complete saved address reloads it until an update pick
	 * clears it; the empty-address branch of onRestart sets it again.
	 */
	boolean reloadSavedAddress = true;
	
	/**
	 * Loads the saved address into the three fields; with all three non-empty the address panel
	 * shows, otherwise the add-address panel shows. The order panel is hidden in both cases.
	 */
	public void initOpinion(){
		userNameText = getAddName();
		userPhoneText = getAddPhone();
		userAddressText = getAaddress();
		if(!TextUtils.isEmpty(userNameText) && 
				!TextUtils.isEmpty(userPhoneText) &&
				!TextUtils.isEmpty(userAddressText)){
			re_cfom_addAddress.setVisibility(View.GONE);
			re_cfmo_order.setVisibility(View.GONE);
			re_cfom_address.setVisibility(View.VISIBLE);
			setAddressText();
		}else{
			re_cfom_addAddress.setVisibility(View.VISIBLE);
			re_cfmo_order.setVisibility(View.GONE);
			re_cfom_address.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Oder Address
	 */
	public void setAddressText(){
		
		// Shows the three cached strings; orderConfirm later reads the address back from these
		// views, not from the fields.
		userName.setText(userNameText);
		userPhone.setText(userPhoneText);
		userAddress.setText(userAddressText);
	}
	
	/**
	 * 设置View
	 */
	int visible = View.VISIBLE,gone = View.GONE;
	ArrayList<ShopCartModel.result> shopList = null;
	public void setText(){
		// Shows one item row per list entry, up to three: a list of 5 shows only entries 0 to 2,
		// and an empty list leaves the rows as the layout defines them. Each row price comes from
		// countPricr on the entry's price and number.
		if(shopList.size() > 0){
			if(shopList.size() == 1){
				setVisible(visible, visible, gone, gone, gone, gone);
				tv_cfo_oneName.setText(shopList.get(0).getPartname());
				tv_cfo_onePc.setText(countPricr(shopList.get(0).getPrice(), shopList.get(0).getNumber()));
				tv_sum.setText(goodsCount);
			}else if(shopList.size() == 2){
				setVisible(visible, visible, visible, visible, gone, gone);
				tv_cfo_oneName.setText(shopList.get(0).getPartname());
				tv_cfo_onePc.setText(countPricr(shopList.get(0).getPrice(), shopList.get(0).getNumber()));
				tv_cfo_twoName.setText(shopList.get(1).getPartname());
				tv_cfo_twoPc.setText(countPricr(shopList.get(1).getPrice(), shopList.get(1).getNumber()));
				tv_sum.setText(goodsCount);
			}else if(shopList.size() >= 3){
				setVisible(visible, visible, visible, visible, visible, visible);
				tv_cfo_oneName.setText(shopList.get(0).getPartname());
				tv_cfo_onePc.setText(countPricr(shopList.get(0).getPrice(), shopList.get(0).getNumber()));
				tv_cfo_twoName.setText(shopList.get(1).getPartname());
				tv_cfo_twoPc.setText(countPricr(shopList.get(1).getPrice(), shopList.get(1).getNumber()));
				tv_cfo_threeName.setText(shopList.get(2).getPartname());
				tv_cfo_threePc.setText(countPricr(shopList.get(2).getPrice(), shopList.get(2).getNumber()));
				tv_sum.setText(goodsCount);
			}
		}
			
		// The total is set even when the list is empty.
		tv_cfo_price.setText(price(goodsPrice));
	}
	
	/**
	 * Takes one visibility value per view, in the order name then price for rows one to three.
	 */
	public void setVisible(int oneName,int onePrice,int twoName,int twoPrice,int threeName,int threePrice){
		tv_cfo_oneName.setVisibility(oneName);
		tv_cfo_onePc.setVisibility(onePrice);
		tv_cfo_twoName.setVisibility(twoName);
		tv_cfo_twoPc.setVisibility(twoPrice);
		tv_cfo_threeName.setVisibility(threeName);
		tv_cfo_threePc.setVisibility(threePrice);
	}
	
	@OnClick(R.id.tv_confirmOrder)
	public void onClickConfirmOrder(View v){
		// The button's text selects the action, so both label strings must match exactly; the
		// second branch needs orderConfirmModel from an earlier successful submit.
		if(tv_confirmOrder.getText().equals("提交订单")){
			// The address is refused when any of its three parts is empty.
			if(TextUtils.isEmpty(userNameText) || TextUtils.isEmpty(userPhoneText) || TextUtils.isEmpty(userAddressText)){
				toaButtomCustom("请选择地址");
			}else{
				orderConfirm();
			}
		}else if (tv_confirmOrder.getText().equals("去支付")) {
			Intent intent = new Intent(this, SelectionPaymentActivity.class);
			intent.putExtra("OrderNumber", orderConfirmModel.getResult().getOrder_code());
			intent.putExtra("OrderPrice", price(goodsPrice));
			startActivityForResult(intent, 11111);
			// Finishing right after the start removes this screen from the back stack.
			finish();
		}
		
	}
	
	@OnClick(R.id.img_back)
	public void back(View v){
		finish();
	}
	
	public void orderConfirm(){
		CustomProgressDialog.show(this, "正在提交订单");
		RequestParams pm = new RequestParams();
		pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
		pm.addBodyParameter("token_id", getToken());
		pm.addBodyParameter("device", getDevice());
		pm.addBodyParameter("appver", getAppNo());
		pm.addBodyParameter("good_ids", goodId);
		// payflg, sendflg and invoice_flg are always sent as "0" and ffee as "0.00".
		pm.addBodyParameter("payflg", "0");
		pm.addBodyParameter("sendflg", "0");
		pm.addBodyParameter("invoice_flg", "0");
		pm.addBodyParameter("content", edt_cfo_remark.getText().toString());
		pm.addBodyParameter("total", goodsPrice);
		pm.addBodyParameter("goods_price", goodsPrice);
		pm.addBodyParameter("ffee", "0.00");
		// Address parts come from the text views, which setAddressText keeps in step with the
		// cached fields.
		pm.addBodyParameter("addr_name", userName.getText().toString());
		pm.addBodyParameter("addr_phone", userPhone.getText().toString());
		pm.addBodyParameter("address", userAddress.getText().toString());
		// The progress dialog is dismissed in both callbacks before the reply or error is handled.
		http().send(HttpRequest.HttpMethod.POST, url(R.string.orderConfirm), pm, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CustomProgressDialog.dismss();
				dataOrderConfirm(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				CustomProgressDialog.dismss();
				toaButtomCustom(getResources().getString(R.string.netWorkErrors));
			}
		});
	}
	
	public void dataOrderConfirm(String data){
		// jsonUtils decides from the reply whether onSuccess or onFailure runs; onFailure receives
		// a message that is shown as a toast.
		jsonUtils(data, new JsonUtilsListener() {
			
			@Override
			public void onSuccess() {
				toaButtomCustom("提交订单成功");
				// The whole reply is parsed again into OrderConfirmModel to read the order code
				// for the payment screen.
				orderConfirmModel = gson().fromJson(data, OrderConfirmModel.class);
				Intent intent = new Intent(ConfirmOrderActivity.this, SelectionPaymentActivity.class);
				intent.putExtra("OrderNumber", orderConfirmModel.getResult().getOrder_code());
				intent.putExtra("OrderPrice", price(goodsPrice));
				startActivityForResult(intent, 11111);
				finish();
			}
			
			@Override
			public void onFailure(String data) {
				toaButtomCustom(data);
			}
		});
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// swallow the Enter key press on the remark field
		if (KeyEvent.KEYCODE_ENTER == keyCode
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}
		return false;
	}
}
