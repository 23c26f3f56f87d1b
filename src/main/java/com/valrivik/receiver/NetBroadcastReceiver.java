package com.valrivik.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrivik.init.NetChang;

/**
 * 网络状态变化广播: passes every network change on to the NetChang listener.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent is not read, so every broadcast received counts as a change.
		NetChang.onChange();
	}
}
