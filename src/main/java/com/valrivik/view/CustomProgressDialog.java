package com.valrivik.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivik.auto.R;

/**
 * 加载中对话框. Keeps a single static instance like CustomProgressDialog2: show() builds it for the
 * given activity or just changes its message, dismss() closes it and drops it.
 */
public class CustomProgressDialog extends Dialog {

	/**
	 * One dialog for the whole app, used from the main thread like any Dialog.
	 */
	private static CustomProgressDialog customProgressDialog = null;

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static void show(Context context, String message) {
		// A finishing activity can no longer show a window.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		// An instance left from another screen is closed, so the dialog always sits on the
		// calling one.
		if (customProgressDialog != null && customProgressDialog.getOwnerActivity() != context) {
			dismss();
		}
		if (customProgressDialog == null) {
			customProgressDialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
			if (context instanceof Activity) {
				customProgressDialog.setOwnerActivity((Activity) context);
			}
			customProgressDialog.setContentView(R.layout.progress_dialog);
			// 设置Dialog不能被收回
			customProgressDialog.setCancelable(false);
			customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			ImageView loading_img = (ImageView) customProgressDialog.findViewById(R.id.loading_img);
			// The animation starts only when the dialog is built; later calls only change the
			// message.
			loading_img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.progress_round));
		}
		TextView tv_loadingmsg = (TextView) customProgressDialog.findViewById(R.id.tv_loadingmsg);
		tv_loadingmsg.setText(message);
		customProgressDialog.show();
	}

	/**
	 * Does nothing when no dialog is held.
	 */
	public static void dismss() {
		if (customProgressDialog != null) {
			Activity owner = customProgressDialog.getOwnerActivity();
			// Once its activity is destroyed the window is already gone, so there is nothing left
			// to remove.
			if (customProgressDialog.isShowing() && (owner == null || !owner.isDestroyed())) {
				customProgressDialog.dismiss();
			}
			// Dropped even when it was not showing, so the next show() builds a new one.
			customProgressDialog = null;
		}
	}

}
