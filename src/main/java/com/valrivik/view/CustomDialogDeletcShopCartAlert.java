package com.valrivik.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.valrivik.auto.R;

/**
 * The dialog object is shared, but each call inflates and sets a new content view on it.
 */
public class CustomDialogDeletcShopCartAlert {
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
		}
		View view = View.inflate(context, R.layout.dialog_shopcart_long_click_delete, null);
		view.findViewById(R.id.tv_dialog_delete_shopcart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback gets the dialog before it is dismissed and the field cleared.
				callback.onDelete(mDialog);
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
					mDialog = null;
				}
			}
		});
		mDialog.setView(view);
		mDialog.show();
	}

	public interface OnCallbackListener {
		public void onDelete(AlertDialog dialog);
	}
}
