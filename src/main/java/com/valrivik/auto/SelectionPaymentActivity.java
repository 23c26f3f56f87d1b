/*
 * Lets the user pay for an order by Alipay, WeChat or offline payment, where the order number and
 * price arrive as intent extras. The row click handlers store the choice in the type field as "0",
 * "1" or "2". onClickPay checks that choice and the order number, then payData posts them to the
 * server. The reply goes to offlinePayment for "2" and to dataPay otherwise. dataPay reads the
 * nested result and either runs the Alipay SDK on a worker thread or sends a WeChat PayReq, and
 * the Alipay outcome returns through payHandler on the main thread to open the result screen.
 */
package com.valrivik.auto;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.valrivik.app.ThisApplication;
import com.valrivik.base.BaseActivity;
import com.valrivik.pay.PayResult;
import com.valrivik.view.CustomProgressDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectionPaymentActivity extends BaseActivity {
	@ViewInject(R.id.ll_selectAlipay)
	private LinearLayout ll_selectAlipay;
	@ViewInject(R.id.ll_selectWechat)
	private LinearLayout ll_selectWechat;
	@ViewInject(R.id.ll_offlinePayment)
	private LinearLayout ll_offlinePayment;
	@ViewInject(R.id.img_selectAlipay)
	private ImageView img_selectAlipay;
	@ViewInject(R.id.img_selectWechat)
	private ImageView img_selectWechat;
	@ViewInject(R.id.img_offlinePayment)
	private ImageView img_offlinePayment;
	@ViewInject(R.id.tv_orderDateils)
	private TextView tv_orderDateils;
	@ViewInject(R.id.tv_payPrice)
	private TextView tv_payPrice;
	@ViewInject(R.id.tv_orderNumber)
	private TextView tv_orderNumber;
	@ViewInject(R.id.tv_pay)
	private TextView tv_pay;
	@ViewInject(R.id.tv_app_title)
	private TextView app_title;
	@ViewInject(R.id.img_back)
	private ImageView img_back;

	/**
	 * Any missing extra leaves these null; onClickPay catches a null or empty OrderNumber before
	 * any request is sent.
	 */
	String OrderNumber = null;
	String OrderPrice = null;
	/**
	 * Starts at "0", so pressing pay without tapping a row takes the Alipay path.
	 */
	String type = "0";

	/**
	 * Created in initCon; onClickPay reads the installed client's API level from it, and payWx
	 * sends requests through it.
	 */
	private IWXAPI api;

	@Override
	public void initCon() {
		super.initCon();

		setContentView(R.layout.activity_select_payment);
		ViewUtils.inject(this);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");

		// Registers this screen with the application object, both in its activity list and as the
		// current payment screen.
		ThisApplication.getInstance().addActivity(this);
		ThisApplication.getInstance().setSelectPayActivity(this);

		Intent intent = getIntent();
		OrderNumber = intent.getStringExtra("OrderNumber");
		OrderPrice = intent.getStringExtra("OrderPrice");

		// The order number is also kept on the application object, so it stays available after
		// this activity finishes.
		ThisApplication.getInstance().setOrderNumber(OrderNumber);
	}

	@Override
	public void initView() {
		super.initView();

		app_title.setText(getResources().getString(R.string.checkPayment));
		img_back.setVisibility(View.VISIBLE);

		tv_orderNumber.setText(OrderNumber);
		tv_payPrice.setText(OrderPrice);
	}

	// 支付宝
	@OnClick(R.id.ll_selectAlipay)
	public void onClickSelectAlipay(View v) {
		// The arguments go to the Alipay, WeChat and offline icons in that order, and only the
		// chosen one gets the ok image.
		selectImage(R.drawable.img_pay_ok, R.drawable.img_pay_no,
				R.drawable.img_pay_no);
		type = "0";
	}

	// 微信
	@OnClick(R.id.ll_selectWechat)
	public void onClickSelectWechat(View v) {
		selectImage(R.drawable.img_pay_no, R.drawable.img_pay_ok,
				R.drawable.img_pay_no);
		type = "1";
	}

	// 线下
	@OnClick(R.id.ll_offlinePayment)
	public void onClickOfflinePayment(View v) {
		selectImage(R.drawable.img_pay_no, R.drawable.img_pay_no,
				R.drawable.img_pay_ok);
		type = "2";
	}

	// 订单详情
	@OnClick(R.id.tv_orderDateils)
	public void onClickDetails(View v) {
		Intent intent = new Intent(SelectionPaymentActivity.this,
				OrderDetailsActiity.class);
		intent.putExtra("OrderNumber", OrderNumber);
		// STATE "PAY" goes to the details screen; finish removes this screen, so going back from
		// details skips it.
		intent.putExtra("STATE", "PAY");
		startActivity(intent);
		finish();
	}

	// 图片选择
	public void selectImage(int alipayImage, int wechatImage, int offlineImage) {
		img_selectAlipay.setImageDrawable(getResources().getDrawable(alipayImage));
		img_selectWechat.setImageDrawable(getResources().getDrawable(wechatImage));
		img_offlinePayment.setImageDrawable(getResources().getDrawable(offlineImage));
	}

	// 返回
	@OnClick(R.id.img_back)
	public void back(View v) {
		finish();
	}

	// 点击支付
	@OnClick(R.id.tv_pay)
	public void onClickPay(View v) {
		// 判断支付方式 支付宝 微信 支付
		if (type.equals("0")) {
			// Every branch checks the order number; a null or empty one shows a message and sends
			// nothing, and a type outside "0" to "2" does nothing at all.
			if (TextUtils.isEmpty(OrderNumber)) {
				toaButtomCustom("订单号不存在或者订单号有误");
			} else {
				// 支付请求
				payData("0");
			}
		} else if (type.equals("1")) {
			// 微信 支付
			boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
			// WeChat goes ahead only when the installed client reports an API level at or above
			// the fixed minimum above; otherwise the user is asked to install it or pick another
			// method.
			if (isPaySupported) {
				if (TextUtils.isEmpty(OrderNumber)) {
					toaButtomCustom("订单号不存在或者订单号有误");
				} else {
					// 支付请求
					payData("1");
				}
			} else {
				toaButtomCustom("请安装微信客户端,或者更换支付方式");
			}
		} else if (type.equals("2")) {
			// 线下支付
			if (TextUtils.isEmpty(OrderNumber)) {
				toaButtomCustom("订单号不存在或者订单号有误");
			} else {
				// 支付请求
				payData("2");
			}
		}

	}

	// 支付请求
	public void payData(String type) {
		// Both callbacks dismiss this dialog before doing anything else.
		CustomProgressDialog.show(this, "加载中..");
		RequestParams pm = new RequestParams();
		pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
		// The body carries the session token, device, app version, order number and payment code;
		// only code "2" adds phone_num.
		pm.addBodyParameter("token_id", getToken());
		pm.addBodyParameter("device", getDevice());
		pm.addBodyParameter("appver", getAppNo());
		pm.addBodyParameter("order_num", OrderNumber);
		pm.addBodyParameter("payment", type);
		if(type.equals("2")){
			pm.addBodyParameter("phone_num", "");
		}
		
		// All three methods post to the same endpoint, and the payment field tells them apart.
		http().send(HttpRequest.HttpMethod.POST, url(R.string.aliypay), pm,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CustomProgressDialog.dismss();
						
						System.out.println("发起支付" + type + responseInfo.result);
						// This type is payData's argument, not the field, so tapping another row
						// while the request is in flight does not change how the reply is handled.
						if (type.equals("2")) {
							offlinePayment(responseInfo.result);
						} else {
							dataPay(responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CustomProgressDialog.dismss();
						toaButtomCustom(getResources().getString(
								R.string.netWorkErrors)
								+ "!");
					}
				});
	}

	public void dataPay(String data) {
		// jsonUtils decides between the two callbacks; onSuccess parses the raw reply itself, and
		// onFailure shows the text it is given.
		jsonUtils(data, new JsonUtilsListener() {

			@Override
			public void onSuccess() {
				JSONObject jo;
				try {
					jo = new JSONObject(data);
					String result = jo.getString("result");
					// The result value is itself a JSON string, so it is parsed a second time; a
					// missing key throws JSONException, which is only printed.
					jo = new JSONObject(result);

					// This local type is the server's echo of the method and shadows the field;
					// any value other than "0" or "1" does nothing.
					String type = jo.getString("type");
					String orderInfo = jo.getString("order_info");

					if (type.equals("0")) {
						if (TextUtils.isEmpty(orderInfo)) {
							toaButtomCustom("支付宝支付异常");
						} else {
							pay(orderInfo);
						}
					} else if (type.equals("1")) {
						if (TextUtils.isEmpty(orderInfo)) {
							toaButtomCustom("微信支付异常");
						} else {
							// For WeChat, order_info is itself a JSON object holding the request
							// fields.
							payWx(orderInfo);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String data) {
				toaButtomCustom(data);
			}
		});
	}

	// 微信支付去跑数据
	public void payWx(String orderInfo) {
		PayReq req = new PayReq();
		JSONObject jo;
		try {
			// A missing key throws before sendReq, so no partial request is sent.
			jo = new JSONObject(orderInfo);
			req.appId = jo.getString("appid");
			req.partnerId = jo.getString("partnerid");
			req.prepayId = jo.getString("prepayid");
			req.nonceStr = jo.getString("noncestr");
			req.timeStamp = jo.getString("timestamp");
			req.packageValue = jo.getString("package");
			req.sign = jo.getString("sign");
			req.extData = "appdata";
			api.sendReq(req);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tells the Alipay result apart from any other message reaching payHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	@SuppressLint("HandlerLeak")
	Handler payHandler = new Handler() {
		@SuppressWarnings("unused")
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is the map that payV2 returned, which pay put there.
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {// 跳转成功页
					toaButtomCustom( "支付成功");
					Intent intent = new Intent(SelectionPaymentActivity.this, CplPayResultActivity.class);
					intent.putExtra("OrderNumber", OrderNumber);
					intent.putExtra("state", "FINISH");
					startActivity(intent);
					finish();
				} else {// 跳转失败页
					toaButtomCustom("支付失败");
					Intent intent = new Intent(SelectionPaymentActivity.this, CplPayResultActivity.class);
					intent.putExtra("OrderNumber", OrderNumber);
					intent.putExtra("state", "PAY");
					startActivity(intent);
					finish();
				}
				break;
			}
			default:
				break;
			}
		};
	};

	// 支付宝支付去跑数据
	public void pay(final String orderInfo) {
		// payV2 blocks until the Alipay flow ends, so it runs on a new thread and hands its map to
		// payHandler under SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(SelectionPaymentActivity.this);
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(orderInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				payHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	public void offlinePayment(String data) {
		// Offline payment has no SDK step: once jsonUtils accepts the reply, the result screen
		// opens with state "FINISH"; otherwise the failure text shows and the user stays here.
		jsonUtils(data, new JsonUtilsListener() {

			@Override
			public void onSuccess() {
				toaButtomCustom("支付成功");
				Intent intent = new Intent(SelectionPaymentActivity.this,
						CplPayResultActivity.class);
				intent.putExtra("OrderNumber", OrderNumber);
				intent.putExtra("state", "FINISH");
				startActivity(intent);
				finish();
			}

			@Override
			public void onFailure(String data) {
				toaButtomCustom(data);
			}
		});
	}
}
