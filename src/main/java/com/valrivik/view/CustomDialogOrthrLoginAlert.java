/*
 * Shows a non-cancelable dialog with a message and a single confirm button, held in a static
 * field. The dialog is kept across calls while its owner screen is alive, but each call sets a new
 * view, message and listener on it and shows it again. Confirm calls the listener, then dismisses
 * the dialog and clears the field.
 */
package com.valrivik.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valrivik.auto.R;

public class CustomDialogOrthrLoginAlert {

	private static AlertDialog mDialog = null;

	public static void showDialog(Context context, String display, final OnCallbackListener callback) {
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
			// Without back or outside dismissal, the confirm button is the only way this code
			// closes it.
			mDialog.setCancelable(false);
		}
		View view = View.inflate(context, R.layout.dialog_orthr_login, null);
		view.findViewById(R.id.tv_ortherConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onConfrim();
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
					mDialog = null;
				}
			}
		});
		TextView cDisplay = (TextView) view.findViewById(R.id.tv_logout_datails);
		cDisplay.setText(display);
		mDialog.setView(view);
		mDialog.show();
	}

	public interface OnCallbackListener {
		public void onConfrim();
	}

}
