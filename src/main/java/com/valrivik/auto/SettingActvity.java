/*
 * Shows and toggles chat notification settings and offers logout. Each switch reads its current
 * value from the model taken in initCon and flips the icon. The new value is written to the model,
 * and for notification, sound and vibration it is also set on the EMChatOptions object, which goes
 * back to EMChatManager after every change. The speaker switch updates only the model. After
 * confirmation, logout clears the user preferences, logs out of the application and the chat SDK,
 * and opens the login screen.
 */
package com.valrivik.auto;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrivik.app.ThisApplication;
import com.valrivik.base.BaseActivity;
import com.valrivik.view.CustomDialogLogoutAlert;
import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.DemoHXSDKModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SettingActvity extends BaseActivity {
	@ViewInject(R.id.img_back)
	private ImageView img_back;
	@ViewInject(R.id.tv_app_title)
	private TextView app_title;
	@ViewInject(R.id.img_set_newMsg)
	private ImageView img_set_newMsg;
	@ViewInject(R.id.img_set_found)
	private ImageView img_set_found;
	@ViewInject(R.id.img_set_shake)
	private ImageView img_set_shake;
	@ViewInject(R.id.img_set_play)
	private ImageView img_set_play;
	@ViewInject(R.id.re_set_found)
	private RelativeLayout re_set_found;
	@ViewInject(R.id.re_set_shake)
	private RelativeLayout re_set_shake;
	@ViewInject(R.id.re_set_play)
	private RelativeLayout re_set_play;
	@ViewInject(R.id.re_set_newMsg)
	private RelativeLayout re_set_newMsg;
	/**
	 * Fetched once in initCon; each toggle changes it in place and then passes it to
	 * setChatOptions.
	 */
	private EMChatOptions chatOptions;
	/**
	 * Every toggle reads the current state from here, while writes go through
	 * HXSDKHelper.getInstance().getModel() rather than this field.
	 */
	DemoHXSDKModel model;
	@ViewInject(R.id.tv_faild_login)
	private TextView tv_faild_login;

	@Override
	public void initCon() {
		super.initCon();
		setContentView(R.layout.activity_setting);
		ViewUtils.inject(this);

		app_title.setText(getResources().getString(R.string.setting));

		// The cast requires the helper's model to be a DemoHXSDKModel; any other type throws
		// ClassCastException here.
		model = (DemoHXSDKModel) HXSDKHelper.getInstance().getModel();
		chatOptions = EMChatManager.getInstance().getChatOptions();

		// Must come after the two lookups above, because initSetting reads model.
		initSetting();
	}

	/**
	 * The sound and vibration rows only show while notifications are on, but their icons are set
	 * either way, so that they show the stored values when notifications are turned back on.
	 */
	public void initSetting() {
		if (model.getSettingMsgSound()) {
			img_set_found.setImageDrawable(getResources().getDrawable(
					R.drawable.img_select_ok));
		} else {
			img_set_found.setImageDrawable(getResources().getDrawable(
					R.drawable.img_select_no));
		}

		if (model.getSettingMsgVibrate()) {
			img_set_shake.setImageDrawable(getResources().getDrawable(
					R.drawable.img_select_ok));
		} else {
			img_set_shake.setImageDrawable(getResources().getDrawable(
					R.drawable.img_select_no));
		}

		// This is the only setting that controls whether the sound and vibration rows are shown.
		if (model.getSettingMsgNotification()) {
			img_set_newMsg.setImageDrawable(getResources().getDrawable(
					R.drawable.img_select_ok));
			re_set_found.setVisibility(View.VISIBLE);
			re_set_shake.setVisibility(View.VISIBLE);
		} else {
			img_set_newMsg.setImageDrawable(getResources().getDrawable(
					R.drawable.img_select_no));
			re_set_found.setVisibility(View.GONE);
			re_set_shake.setVisibility(View.GONE);
		}

		if (model.getSettingMsgSpeaker()) {
			img_set_play.setImageDrawable(getResources().getDrawable(
					R.drawable.img_select_ok));
		} else {
			img_set_play.setImageDrawable(getResources().getDrawable(
					R.drawable.img_select_no));
		}
	}

	// 新消息
	@OnClick(R.id.re_set_newMsg)
	public void onClickNewMsg(View v) {
		// The stored value is read before it is written, so each tap inverts it; hiding the sound
		// and vibration rows leaves their stored values unchanged.
		if (model.getSettingMsgNotification()) {
			img_set_newMsg.setImageDrawable(getResources().getDrawable(
					R.drawable.img_select_no));

			re_set_found.setVisibility(View.GONE);
			re_set_shake.setVisibility(View.GONE);

			// Options are changed first, then pushed to EMChatManager, then saved in the model,
			// which is what initSetting and the next tap read.
			chatOptions.setNotificationEnable(false);
			EMChatManager.getInstance().setChatOptions(chatOptions);
			HXSDKHelper.getInstance().getModel().setSettingMsgNotification(
					false);
		} else {
			img_set_newMsg.setImageDrawable(getResources().getDrawable(
					R.drawable.img_select_ok));
			re_set_found.setVisibility(View.VISIBLE);
			re_set_shake.setVisibility(View.VISIBLE);

			chatOptions.setNotificationEnable(true);
			EMChatManager.getInstance().setChatOptions(chatOptions);
			HXSDKHelper.getInstance().getModel().setSettingMsgNotification(true);
		}
	}

	// 声音
	@OnClick(R.id.re_set_found)
	public void onClickSound(View v) {
		// Same read-then-invert pattern as onClickNewMsg, applied to sound through
		// setNoticeBySound.
		if (model.getSettingMsgSound()) {
			img_set_found.setImageDrawable(getResources().getDrawable(
					R.drawable.img_select_no));

			chatOptions.setNoticeBySound(false);
			EMChatManager.getInstance().setChatOptions(chatOptions);
			HXSDKHelper.getInstance().getModel().setSettingMsgSound(false);
		} else {

			img_set_found.setImageDrawable(getResources().getDrawable(
					R.drawable.img_select_ok));

			chatOptions.setNoticeBySound(true);
			EMChatManager.getInstance().setChatOptions(chatOptions);
			HXSDKHelper.getInstance().getModel().setSettingMsgSound(true);
		}

	}

	// 震动
	@OnClick(R.id.re_set_shake)
	public void onClickShake(View v) {
		// Same pattern again, for vibration through setNoticedByVibrate.
		if (model.getSettingMsgVibrate()) {
			img_set_shake.setImageDrawable(getResources().getDrawable(
					R.drawable.img_select_no));

			chatOptions.setNoticedByVibrate(false);
			EMChatManager.getInstance().setChatOptions(chatOptions);
			HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(false);

		} else {

			img_set_shake.setImageDrawable(getResources().getDrawable(
					R.drawable.img_select_ok));

			chatOptions.setNoticedByVibrate(true);
			EMChatManager.getInstance().setChatOptions(chatOptions);
			HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(true);

		}
	}

	@OnClick(R.id.re_set_play)
	public void onClickPlay(View v) {
		// Unlike the other switches, the speaker setting is only stored in the model, and
		// chatOptions is left alone.
		if (model.getSettingMsgSpeaker()) {
			img_set_play.setImageDrawable(getResources().getDrawable(
					R.drawable.img_select_no));
		} else {
			img_set_play.setImageDrawable(getResources().getDrawable(
					R.drawable.img_select_ok));

		}

		// model is read here after the icon changes but before the write, so it still holds the
		// old value and the stored setting flips.
		HXSDKHelper.getInstance().getModel().setSettingMsgSpeaker(
				!model.getSettingMsgSpeaker());
	}

	// 返回
	@OnClick(R.id.img_back)
	public void onClickBack(View v) {
		finish();
	}

	// 退出登录
	@OnClick(R.id.tv_faild_login)
	public void onClickFaildLogin(View v) {
		CustomDialogLogoutAlert.showDialog(SettingActvity.this, "提示",
				"你确定要退出吗?",
				new CustomDialogLogoutAlert.OnCallbackListener() {
					@Override
					public void onConfrim() {
						// 清空用户数据
						ThisApplication.getInstance().getUserSp().edit()
								.clear().commit();
						
						ThisApplication.getInstance().logout();
						
						// 跳转到登录页
						Intent intent = new Intent(SettingActvity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
						// The chat SDK logout starts after this activity has finished, and its
						// callbacks are empty, so its outcome changes nothing on screen.
						DemoHXSDKHelper.getInstance().logout(true, new EMCallBack() {
		                    
		                    @Override
		                    public void onSuccess() {
	                        }
		                    
		                    @Override
		                    public void onProgress(int progress, String status) {
		
		                    }
		                    
		                    @Override
		                    public void onError(int code, String message) {
		
		                    }
		                });
					}

					// Cancelling leaves every setting and the login state as they were.
					@Override
					public void onCancel() {
					}
				});
	}
}
