package com.valrivik.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valrivik.auto.R;

/**
 * Not cancelable, with a single confirm button. Each call puts a new view and message on the
 * shared dialog.
 */
public class CustomDialogOrthrLoginAlert {

	private static AlertDialog mDialog = null;

	public static void showDialog(Context context, String display, final OnCallbackListener callback) {
		if (mDialog == null) {
			mDialog = new AlertDialog.Builder(context).create();
			mDialog.setCancelable(false);
		}
		View view = View.inflate(context, R.layout.dialog_orthr_login, null);
		view.findViewById(R.id.tv_ortherConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onConfrim();
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
					// Dismissing and clearing together lets the next call start from a new dialog.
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
