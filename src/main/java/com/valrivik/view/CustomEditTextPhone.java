/*
 * An EditText that forwards every finished edit of its text to one optional listener. Each
 * constructor runs init, which registers a TextWatcher whose afterTextChanged passes the Editable
 * to onInputPhoneNumber on the listener given to setOnTextChangedListener; the before and during
 * callbacks are left empty.
 */
package com.valrivik.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 手机号码输入框: tells its listener after every change of the text.
 */
public class CustomEditTextPhone extends EditText {

	OnTextChangedListener onTextChangedListener = null;

	public CustomEditTextPhone(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CustomEditTextPhone(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomEditTextPhone(Context context) {
		super(context);
		init();
	}

	/**
	 * Shared by all three constructors, so the watcher exists however the view was created.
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
				// A null listener simply drops the change; a new listener replaces the old one.
				if (onTextChangedListener != null) {
					onTextChangedListener.onInputPhoneNumber(s);
				}
			}
		});
	}

	public void setOnTextChangedListener(OnTextChangedListener onTextChangedListener) {
		this.onTextChangedListener = onTextChangedListener;
	}

	public interface OnTextChangedListener {
		public void onInputPhoneNumber(Editable s);
	}

}
