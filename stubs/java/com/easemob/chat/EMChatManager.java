/*
 * Stand-in for the Easemob chat SDK (a sign-in and messaging service that can't be had here). Its
 * login answers on another thread, as the SDK does: an account with a chat id and password is let
 * in, so the app's own code can go on; there is no chat server behind it.
 */
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;

public class EMChatManager {

	private static final EMChatManager INSTANCE = new EMChatManager();

	private EMChatOptions chatOptions = new EMChatOptions();
	private String currentUser;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public void login(final String username, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			public void run() {
				// Unlike Easemob, no server checks: any non-empty name and password succeed.
				if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
					callback.onError(-1, "invalid user or password");
				} else {
					currentUser = username;
					callback.onSuccess();
				}
			}
		}, "easemob-login").start();
	}

	public void logout() {
		currentUser = null;
	}

	public boolean updateCurrentUserNick(String nickname) {
		return currentUser != null;
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void setChatOptions(EMChatOptions options) {
		chatOptions = options;
	}
}
