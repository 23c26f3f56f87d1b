package com.valrivik.pay;

import java.util.Map;

/**
 * Alipay answer of PayTask.payV2, read from its key/value map.
 */
public class PayResult {
	/** "9000" means paid. */
	private String resultStatus;
	private String result;

	public PayResult(Map<String, String> rawResult) {
		// A missing key gives null, so compare with "9000".equals(getResultStatus()).
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
