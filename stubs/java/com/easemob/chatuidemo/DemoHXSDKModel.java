/*
 * Stand-in for the Easemob demo's settings model (sample code of the chat SDK, which can't be had
 * here): the chat notification switches, kept in SharedPreferences so they survive a restart.
 */
package com.easemob.chatuidemo;

import android.content.Context;
import android.content.SharedPreferences;

public class DemoHXSDKModel {

	private final SharedPreferences preferences;

	public DemoHXSDKModel(Context context) {
		preferences = context.getSharedPreferences("hxSettings", Context.MODE_PRIVATE);
	}

	public boolean getSettingMsgNotification() {
		return preferences.getBoolean("notification", true);
	}

	public void setSettingMsgNotification(boolean on) {
		preferences.edit().putBoolean("notification", on).commit();
	}

	public boolean getSettingMsgSound() {
		return preferences.getBoolean("sound", true);
	}

	public void setSettingMsgSound(boolean on) {
		preferences.edit().putBoolean("sound", on).commit();
	}

	public boolean getSettingMsgVibrate() {
		return preferences.getBoolean("vibrate", true);
	}

	public void setSettingMsgVibrate(boolean on) {
		preferences.edit().putBoolean("vibrate", on).commit();
	}

	public boolean getSettingMsgSpeaker() {
		return preferences.getBoolean("speaker", true);
	}

	public void setSettingMsgSpeaker(boolean on) {
		preferences.edit().putBoolean("speaker", on).commit();
	}
}
