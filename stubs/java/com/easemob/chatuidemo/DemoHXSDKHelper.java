/*
 * Stand-in for the Easemob demo's helper (sample code of the chat SDK, which can't be had here):
 * keeps the chat id and password of the signed-in shop and its settings model; logout signs out
 * of the chat stand-in.
 */
package com.easemob.chatuidemo;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;

public class DemoHXSDKHelper extends HXSDKHelper {

	private SharedPreferences preferences;

	public static DemoHXSDKHelper getInstance() {
		return (DemoHXSDKHelper) HXSDKHelper.getInstance();
	}

	public void onInit(Context context) {
		preferences = context.getSharedPreferences("hxAccount", Context.MODE_PRIVATE);
		model = new DemoHXSDKModel(context);
	}

	public String getHXId() {
		return preferences.getString("hxId", null);
	}

	public void setHXId(String id) {
		preferences.edit().putString("hxId", id).commit();
	}

	public String getPassword() {
		return preferences.getString("hxPassword", null);
	}

	public void setPassword(String password) {
		preferences.edit().putString("hxPassword", password).commit();
	}

	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMChatManager.getInstance().logout();
		preferences.edit().clear().commit();
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
