/*
 * Stand-in for the Easemob chat SDK (a sign-in and messaging service that can't be had here): the
 * callback of its asynchronous calls.
 */
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
