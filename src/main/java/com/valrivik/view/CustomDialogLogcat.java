/*
 * Shows one non-cancelable dialog with a text field, kept in a static field so repeated calls do
 * nothing while it is set. Cancel calls the listener and closes it; confirm closes it only when
 * the typed text matches a fixed value.
 */
package com.valrivik.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.valrivik.auto.R;

public class CustomDialogLogcat {
	private static AlertDialog mDialog = null;

	public static void showDialog(Context context, final OnCallbackListener callback) {
		if (mDialog == null) {
			mDialog = new AlertDialog.Builder(context).create();
			mDialog.setCancelable(false);
			View view = View.inflate(context, R.layout.dialog_logcat, null);
			final EditText edt = (EditText) view.findViewById(R.id.edit_pwd);
			view.findViewById(R.id.tv_logout_confirm).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On any other text the click does nothing and the dialog stays open, so the
					// static field stays set.
					if (edt.getText().toString().equals("123")) {
						callback.onConfrim();
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
							mDialog = null;
						}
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

		public void errorPwd();
	}

}
