/*
 * Splits the view's height into 27 equal slots, one per letter, and maps a touch's y position to a
 * slot index. onTouchEvent stores the index in choose and calls invalidate so that onDraw repaints
 * that letter in red. The listener and the text view only receive a letter when the slot changes.
 * Lifting or cancelling the touch clears choose and hides the text view.
 */
package com.valrivik.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valrivik.auto.R;

/**
 * 右侧字母索引条: letters A-Z and # from top to bottom. While a finger is on it, the letter under
 * the finger is shown in the big text view and passed to the listener each time it changes.
 */
public class SideBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index of the touched letter, -1 when not touched.
	 */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer division: a 540px bar gives 27 slots of 20px, and any leftover pixels stay empty
		// at the bottom.
		int singleHeight = height / LETTERS.length;
		int textSize = getResources().getDimensionPixelSize(R.dimen.sidebar_text_size);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setAntiAlias(true);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setTextSize(textSize);
			// The touched letter is drawn in the app's red.
			paint.setColor(i == choose ? Color.parseColor("#C22414") : Color.parseColor("#666666"));
			float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
			// drawText takes y as the baseline, so each letter sits on the bottom edge of its
			// slot; with 20px slots, letter 0 is drawn at y=20 and letter 1 at y=40.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
			// The paint is reset after each letter and set up again at the top of the loop, so no
			// setting carries over to the next one.
			paint.reset();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int oldChoose = choose;
		// 点击y坐标所占总高度的比例*LETTERS数组的长度就等于点击LETTERS中的个数
		final int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			setBackgroundResource(R.drawable.sidebar_background);
			// The comparison with oldChoose means the listener is called once per slot entered,
			// not for every move inside it; ACTION_DOWN also goes through this branch.
			if (oldChoose != index && index >= 0 && index < LETTERS.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[index]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = index;
				invalidate();
			}
			break;
		}
		// Returning true keeps the move, up and cancel events of the gesture coming to this view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

}
