/*
 * Stand-in for the Alipay SDK (a billing service that can't be had here). payV2 answers as Alipay
 * does with a result map; the answer is unpaid (resultStatus 6001, cancelled by the user) unless a
 * test's own call has set another status.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	private static String resultStatus = "6001";

	/** For a test's own call only: the resultStatus that the next payments answer with. */
	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	public PayTask(Activity activity) {
	}

	/**
	 * Unlike Alipay, no payment runs; the stored status answers.
	 */
	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", resultStatus);
		result.put("result", "9000".equals(resultStatus) ? orderInfo : "");
		result.put("memo", "9000".equals(resultStatus) ? "" : "用户取消");
		return result;
	}
}
