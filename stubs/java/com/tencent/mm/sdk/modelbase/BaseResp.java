/*
 * Stand-in for the WeChat pay SDK (a billing service that can't be had here): WeChat's answer,
 * handed to IWXAPIEventHandler.onResp. errCode 0 is paid, -1 failed, -2 cancelled.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	/**
	 * Only errCode here; the real BaseResp also has errStr, transaction and openId.
	 */
	public int errCode;
}
