package com.valrivik.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.valrivik.auto.R;

/**
 * Holds one shared static dialog, so a call made while one exists does nothing.
 */
public class CustomDialogConfirmCancel {
	private static AlertDialog mDialog = null;

	public static void showDialog(Context context, final OnCallbackListener callback) {
		if (mDialog == null) {
			mDialog = new AlertDialog.Builder(context).create();
			View view = View.inflate(context, R.layout.dialog_confirm_cance, null);
			view.findViewById(R.id.tv_logout_confirm).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onConfrim();
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
						// Clearing the field lets the next showDialog build a fresh dialog.
						// Closing it any other way leaves the field set and blocks later calls.
						mDialog = null;
					}
				}
			});
			view.findViewById(R.id.tv_logout_canle).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onCancel();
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

	public interface OnCallbackListener {
		public void onCancel();

		public void onConfrim();
	}

}
