/*
 * An EditText that accepts only characters from U+4E00 to U+9FA5 typed through the keyboard's
 * input connection. Committed text is refused unless every character is in that range. Composed
 * text is checked again when composing ends, and anything outside the range is deleted. Each
 * refusal calls the optional OnMessageListener. Key events and selection changes pass through
 * unchanged.
 */
package com.valrivik.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * 限制用户只能输入汉字
 */
public class OnlyChineseEdittext extends EditText {

	public OnlyChineseEdittext(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OnlyChineseEdittext(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OnlyChineseEdittext(Context context) {
		super(context);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		return new mInputConnecttion(super.onCreateInputConnection(outAttrs), false);
	}

	class mInputConnecttion extends InputConnectionWrapper implements InputConnection {

		public mInputConnecttion(InputConnection target, boolean mutable) {
			super(target, mutable);
		}

		@Override
		public boolean commitText(CharSequence text, int newCursorPosition) {
			boolean committed;
			// An empty commit also fails the match, because the pattern needs at least one
			// character. A mixed commit, such as two Chinese characters plus a letter, is refused
			// as a whole.
			if (!text.toString().matches("[\u4e00-\u9fa5]+")) {
				if (onMessageListener != null) {
					onMessageListener.msg();
				}
				committed = false;
			} else {
				committed = super.commitText(text, newCursorPosition);
			}
			return committed;
		}

		@Override
		public boolean finishComposingText() {
			// Text that a keyboard composes and then finishes gets the same check as committed
			// text: what is not Chinese is taken out of the field again.
			Editable editable = getText();
			int start = BaseInputConnection.getComposingSpanStart(editable);
			int end = BaseInputConnection.getComposingSpanEnd(editable);
			// With no composing span the start is -1, so nothing is checked or deleted.
			if (start >= 0 && end > start
					&& !editable.subSequence(start, end).toString().matches("[\u4e00-\u9fa5]+")) {
				if (onMessageListener != null) {
					onMessageListener.msg();
				}
				editable.delete(start, end);
			}
			return super.finishComposingText();
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			// Key events are passed on without the check that commitText applies.
			return super.sendKeyEvent(event);
		}

		@Override
		public boolean setSelection(int start, int end) {
			return super.setSelection(start, end);
		}

	}

	OnMessageListener onMessageListener = null;

	public void setOnMessageListener(OnMessageListener onMessageListener) {
		this.onMessageListener = onMessageListener;
	}

	public interface OnMessageListener {
		public void msg();
	}

}
