/*
 * Replacement for xUtils 2 (com.lidroid.xutils), which is not served by any registry: a successful
 * answer, handed to RequestCallBack.onSuccess.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
