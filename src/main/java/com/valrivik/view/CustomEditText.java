/*
 * A plain EditText subclass; each of its three constructors passes its arguments straight to
 * EditText and adds no behaviour of its own.
 */
package com.valrivik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入框: a plain EditText the layouts use by name.
 */
public class CustomEditText extends EditText {

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditText(Context context) {
		super(context);
	}

}
