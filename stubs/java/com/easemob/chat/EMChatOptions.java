/*
 * Stand-in for the Easemob chat SDK (a messaging service that can't be had here): the chat's
 * notification options, kept as set.
 */
package com.easemob.chat;

public class EMChatOptions {

	private boolean notificationEnable = true;
	private boolean noticeBySound = true;
	private boolean noticedByVibrate = true;

	public void setNotificationEnable(boolean enable) {
		notificationEnable = enable;
	}

	public void setNoticeBySound(boolean sound) {
		noticeBySound = sound;
	}

	public void setNoticedByVibrate(boolean vibrate) {
		noticedByVibrate = vibrate;
	}

}
