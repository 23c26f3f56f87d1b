/*
 * Wraps a Dialog with the store success layout as a single static instance. show builds it on
 * first use, wires its button through initView and shows it. dismss and the back key dismiss it
 * and clear the field, so the next show builds a new one. The button does not dismiss the dialog
 * itself but calls CloseStoreAcDialog.close().
 */
package com.valrivik.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.valrivik.auto.R;
import com.valrivik.init.CloseStoreAcDialog;

public class CustomProgressDialog2 extends Dialog implements View.OnClickListener {

	private static CustomProgressDialog2 customProgressDialog = null;

	public CustomProgressDialog2(Context context) {
		super(context);
	}

	public CustomProgressDialog2(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置Dialog不能被收回
		setCancelable(false);
	}

	/**
	 * Each call replaces the static instance, so a dialog built earlier is no longer reachable
	 * through dismss.
	 */
	public static CustomProgressDialog2 createDialog(Context context) {
		customProgressDialog = new CustomProgressDialog2(context, R.style.CustomProgressDialog);
		customProgressDialog.setContentView(R.layout.dialog_store_success);
		// 设置window属性
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		customProgressDialog.getWindow().getAttributes().dimAmount = 0.5f;
		return customProgressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (customProgressDialog == null) {
			return;
		}
	}

	public CustomProgressDialog2 initView() {
		// Works on the static instance rather than on this, so it must follow createDialog.
		TextView tv_understand = (TextView) customProgressDialog.findViewById(R.id.tv_understand);
		tv_understand.setOnClickListener(this);
		return customProgressDialog;
	}

	public static void show(Context context) {
		if (customProgressDialog == null) {
			customProgressDialog = createDialog(context);
			customProgressDialog.initView();
		}
		customProgressDialog.show();
	}

	public static void dismss() {
		if (customProgressDialog != null) {
			customProgressDialog.dismiss();
			customProgressDialog = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back still closes the dialog although onCreate made it non-cancelable, because this
		// override skips the default handling.
		if (customProgressDialog != null) {
			customProgressDialog.dismiss();
			customProgressDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_understand:
			CloseStoreAcDialog.close();
			break;
		default:
			break;
		}
	}
}
