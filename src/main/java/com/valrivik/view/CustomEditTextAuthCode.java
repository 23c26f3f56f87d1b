/*
 * An EditText that reports each completed text change to one optional listener. Every constructor
 * calls init, which attaches a TextWatcher; its afterTextChanged hands the current Editable to the
 * listener set through setOnAuthCodeListener, while the other two watcher callbacks do nothing.
 */
package com.valrivik.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 验证码输入框: tells its listener after every change of the text.
 */
public class CustomEditTextAuthCode extends EditText {

	OnAuthCodeListener onAuthCodeListener = null;

	public CustomEditTextAuthCode(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CustomEditTextAuthCode(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomEditTextAuthCode(Context context) {
		super(context);
		init();
	}

	/**
	 * Called from every constructor, so the watcher is attached whether the view is inflated from
	 * a layout or built in code.
	 */
	private void init() {
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The listener can be unset or swapped at any time; while it is null, changes go
				// unreported.
				if (onAuthCodeListener != null) {
					onAuthCodeListener.onAuthCodeChange(s);
				}
			}
		});
	}

	public void setOnAuthCodeListener(OnAuthCodeListener onAuthCodeListener) {
		this.onAuthCodeListener = onAuthCodeListener;
	}

	public interface OnAuthCodeListener {
		public void onAuthCodeChange(Editable s);
	}

}
