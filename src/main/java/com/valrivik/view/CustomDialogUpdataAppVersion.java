/*
 * Shows one non-cancelable two-button dialog with the given text, held in a static field. While
 * the field is set and the owner screen is alive, further calls return without showing anything or
 * changing the text. Confirm and cancel each call their listener method first, then dismiss the
 * dialog and clear the field so the next call builds a new one.
 */
package com.valrivik.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valrivik.auto.R;

public class CustomDialogUpdataAppVersion {

	private static AlertDialog mDialog = null;

	public static void showDialog(Context context, String display, final OnUpdataAppVersionCallbackListener callback) {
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
			// Back and outside touches cannot close it, so the two buttons are the only path in
			// this code that clears the field.
			mDialog.setCancelable(false);
			View view = View.inflate(context, R.layout.dialog_updata_app_version, null);
			view.findViewById(R.id.tv_logout_confirm).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onConfrim();
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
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
			TextView tv = (TextView) view.findViewById(R.id.tv_context);
			tv.setText(display);
			mDialog.setView(view);
			mDialog.show();
		}
	}

	public interface OnUpdataAppVersionCallbackListener {
		public void onCancel();

		public void onConfrim();
	}

}
