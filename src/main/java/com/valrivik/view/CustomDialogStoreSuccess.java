/*
 * Shows one non-cancelable, slightly transparent success dialog with a single button. It is held
 * in a static field, so calls do nothing while the field is set and the owner screen is alive. The
 * button calls the listener, then dismisses the dialog and clears the field.
 */
package com.valrivik.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valrivik.auto.R;

public class CustomDialogStoreSuccess {
	private static AlertDialog mDialog = null;

	public static void showDialog(Context context, final OnStoreSuccessListener callback) {
		// A dialog left from a screen that was destroyed while showing it is dropped, so the call
		// builds a new one for the calling screen.
		if (mDialog != null && mDialog.getOwnerActivity() != null && mDialog.getOwnerActivity().isDestroyed()) {
			mDialog = null;
		}
		if (mDialog == null) {
			mDialog = new AlertDialog.Builder(context).create();
			if (context instanceof Activity) {
				mDialog.setOwnerActivity((Activity) context);
			}
			mDialog.setCancelable(false);

			Window window = mDialog.getWindow();

			WindowManager.LayoutParams lp = window.getAttributes();

			// 设置窗口透明度
			lp.alpha = 0.9f;

			// 设置窗口的大小
			lp.width = 200;
			// Width and height in WindowManager.LayoutParams are in pixels, so the window is 200
			// by 200 pixels at any screen density.
			lp.height = 200;

			// setAttributes applies the changed values to the dialog's window.
			window.setAttributes(lp);

			View view = View.inflate(context, R.layout.dialog_store_success, null);
			view.findViewById(R.id.tv_understand).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onConfrim();
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
						mDialog = null;
					}
				}
			});

			mDialog.setView(view);
			mDialog.show();
		}
	}

	public interface OnStoreSuccessListener {
		public void onConfrim();
	}

}
