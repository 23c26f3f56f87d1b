/*
 * Shows a two-button dialog with a title and a message, keeping one AlertDialog in a static field.
 * Unlike the dialogs that return early when one exists, every call inflates a fresh view, wires it
 * to the new listener and shows it. A call while one is open therefore replaces the content and
 * listener on the same dialog.
 */
package com.valrivik.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.valrivik.auto.R;

public class CustomDialogLogoutAlert {
	private static AlertDialog mDialog = null;

	public static void showDialog(Context context, String title, String display, final OnCallbackListener callback) {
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
		}
		View view = View.inflate(context, R.layout.dialog_logout, null);
		view.findViewById(R.id.tv_logout_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onConfrim();
				// The dismiss listener also clears the field; either way the next call builds a
				// new dialog.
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
		TextView cTitle = (TextView) view.findViewById(R.id.tv_logout_title);
		cTitle.setText(title);
		TextView cDisplay = (TextView) view.findViewById(R.id.tv_logout_datails);
		cDisplay.setText(display);
		mDialog.setView(view);
		mDialog.show();
	}

	public interface OnCallbackListener {
		public void onCancel();

		public void onConfrim();
	}

}
