package com.valrivik.storeimg;

import android.content.Context;
import android.util.AttributeSet;

import com.valrivik.view.AdaptiveGridview;

/**
 * 不滚动的网格: the store form's photo grid, measured at full height like AdaptiveGridview.
 */
public class NoScrollGridView extends AdaptiveGridview {

	/**
	 * The (Context, AttributeSet) constructor lets this grid be inflated from a layout file.
	 */
	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
