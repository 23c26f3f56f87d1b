/*
 * Tests the payment screen and both result screens. The pay helper opens payment for an order,
 * picks a way and presses pay. Offline payment pays the order on the server, and the result
 * screen's buttons lead to the order list or home while finishing older screens. Alipay and WeChat
 * outcomes are set through PayTask.setResultStatus and WXAPIFactory.setPayErrCode. With 6001 and
 * -2 both fail and offer a retry; with 9000 and 0 both show success.
 */
package com.valrivik.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valrivik.app.ThisApplication;
import com.valrivik.auto.wxapi.WXPayEntryActivity;
import com.valrivik.server.User;

import org.junit.Test;

public class PayTest extends OrderAppTest {

	private static int image(View root, int id) {
		// Images are compared by the drawable resource they were created from.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** Pays with the way picked by the given row (0 keeps the ticked Alipay); the screen it opens. */
	private static Intent pay(String orderCode, int way) {
		SelectionPaymentActivity payment = open(SelectionPaymentActivity.class, "OrderNumber", orderCode, "OrderPrice",
				"￥25.00");
		// Way 0 skips the click and leaves the default Alipay tick.
		if (way != 0) {
			click(root(payment), way);
		}
		click(root(payment), R.id.tv_pay);
		Intent next = next(payment);
		// The WeChat way leaves the payment screen open at this point; it is finished only once
		// the WeChat result screen opens.
		if (way != R.id.ll_selectWechat) {
			assertTrue(payment.isFinishing());
		}
		return next;
	}

	@Test
	public void offlinePaymentPaysTheOrderAndTheResultLeadsToOrdersOrHome() {
		User user = signedIn();
		String code = order(user, "", line(user, "大众 帕萨特 2016款", "前刹车片", "12.50", 2, ""));
		SelectionPaymentActivity payment = open(SelectionPaymentActivity.class, "OrderNumber", code, "OrderPrice",
				"￥25.00");
		// Alipay is ticked by default, and picking offline payment moves the tick.
		assertEquals(R.drawable.img_pay_ok, image(root(payment), R.id.img_selectAlipay));
		assertEquals(R.drawable.img_pay_no, image(root(payment), R.id.img_offlinePayment));
		click(root(payment), R.id.ll_offlinePayment);
		assertEquals(R.drawable.img_pay_no, image(root(payment), R.id.img_selectAlipay));
		assertEquals(R.drawable.img_pay_ok, image(root(payment), R.id.img_offlinePayment));
		click(root(payment), R.id.tv_pay);
		Intent result = next(payment);
		assertEquals("支付成功", toast());
		assertEquals("FINISH", result.getStringExtra("state"));
		// Paying moves the order to status 2 and records a pay time.
		assertEquals(2, find(user, code).status);
		assertFalse(find(user, code).paytime.isEmpty());

		CplPayResultActivity done = open(CplPayResultActivity.class, result);
		assertEquals("支付成功", text(root(done), R.id.tv_payResultString));
		assertEquals(R.drawable.pay_ok, image(root(done), R.id.img_psySucessImage));
		// An order list opened before going to the orders is finished, and a new list opens on the
		// all tab.
		OrderListActivty oldList = open(OrderListActivty.class, "NO", "2");
		click(root(done), R.id.tv_seeOrderDetails);
		Intent orders = next(done);
		assertEquals(OrderListActivty.class.getName(), orders.getComponent().getClassName());
		assertEquals("1", orders.getStringExtra("NO"));
		assertTrue(oldList.isFinishing() && done.isFinishing());

		CplPayResultActivity again = open(CplPayResultActivity.class, result);
		OrderListActivty list = open(OrderListActivty.class, "NO", "1");
		click(root(again), R.id.tv_returnHomePage);
		assertTrue(again.isFinishing() && list.isFinishing());
		// Returning home leaves 1 in the application's pay-result marker.
		assertEquals(1, ThisApplication.getInstance().getPayResultActivityToMainActivity());

		// A paid order cannot be paid again.
		payment = open(SelectionPaymentActivity.class, "OrderNumber", code, "OrderPrice", "￥25.00");
		click(root(payment), R.id.ll_offlinePayment);
		click(root(payment), R.id.tv_pay);
		// The payment screen stays open after this refusal.
		awaitToast("该订单已支付");
		assertFalse(payment.isFinishing());
	}

	@Test
	public void alipayAndWechatUnpaidShowFailureWithRetryAndPaidShowSuccess() {
		User user = signedIn();
		String code = order(user, "", line(user, "大众 帕萨特 2016款", "前刹车片", "12.50", 2, ""));
		Intent alipay = pay(code, 0);
		assertEquals("支付失败", toast());
		CplPayResultActivity failed = open(CplPayResultActivity.class, alipay);
		assertEquals("支付失败", text(root(failed), R.id.tv_payResultString));
		assertEquals(R.drawable.pay_no, image(root(failed), R.id.img_psySucessImage));
		assertEquals("重试", text(root(failed), R.id.tv_seeOrderDetails));
		click(root(failed), R.id.tv_seeOrderDetails);
		Intent retry = next(failed);
		assertEquals(SelectionPaymentActivity.class.getName(), retry.getComponent().getClassName());
		assertEquals(code, retry.getStringExtra("OrderNumber"));

		Intent wechat = pay(code, R.id.ll_selectWechat);
		// The application holds the payment screen, which the WeChat result screen finishes when
		// it opens.
		SelectionPaymentActivity payment = (SelectionPaymentActivity) ThisApplication.getInstance().selectPayActivity;
		WXPayEntryActivity wxFailed = open(WXPayEntryActivity.class, wechat);
		assertTrue(payment.isFinishing());
		assertEquals("支付失败", text(root(wxFailed), R.id.tv_wx_payResultString));
		assertEquals("重试", text(root(wxFailed), R.id.tv_wx_seeOrderDetails));
		click(root(wxFailed), R.id.tv_wx_seeOrderDetails);
		assertEquals(code, next(wxFailed).getStringExtra("OrderNumber"));
		// Neither failed attempt changed the order's status.
		assertEquals(1, find(user, code).status);

		try {
			// 9000 and 0 make the Alipay and WeChat results succeed. The finally block restores
			// 6001 and -2, so later tests start from failing payments.
			PayTask.setResultStatus("9000");
			WXAPIFactory.setPayErrCode(0);
			CplPayResultActivity paid = open(CplPayResultActivity.class, pay(code, 0));
			assertEquals("支付成功", text(root(paid), R.id.tv_payResultString));
			assertEquals("查看订单", text(root(paid), R.id.tv_seeOrderDetails));
			WXPayEntryActivity wxPaid = open(WXPayEntryActivity.class, pay(code, R.id.ll_selectWechat));
			assertEquals("支付成功", text(root(wxPaid), R.id.tv_wx_payResultString));
			assertEquals(R.drawable.pay_ok, image(root(wxPaid), R.id.img_wx_psySucessImage));
			assertEquals("查看订单", text(root(wxPaid), R.id.tv_wx_seeOrderDetails));
		} finally {
			PayTask.setResultStatus("6001");
			WXAPIFactory.setPayErrCode(-2);
		}
	}
}
