package com.valrivik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的列表: measures every row at full height, so it can sit inside a scroll view or a list row.
 */
public class AdaptiveListView extends ListView {

	public AdaptiveListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdaptiveListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a measure spec can hold, since its top two
		// bits carry the mode. AT_MOST then gives the list the height of all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
