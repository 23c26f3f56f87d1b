package com.valrivik.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
			// Closed another way than its buttons (back, an outside touch), the field is cleared too,
			// so the next call builds a new dialog for the calling screen.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (mDialog == dialog) {
						mDialog = null;
					}
				}
			});
			View view = View.inflate(context, R.layout.dialog_confirm_cance, null);
			view.findViewById(R.id.tv_logout_confirm).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onConfrim();
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
						// Clearing the field lets the next showDialog build a fresh dialog.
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
