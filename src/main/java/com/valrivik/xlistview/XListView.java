package com.valrivik.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivik.auto.R;

/**
 * 下拉刷新、上拉加载更多的ListView. Dragging down at the top opens the header; letting go once it
 * is fully open calls onRefresh. Tapping the footer, or dragging up at the bottom far enough, calls
 * onLoadMore. stopRefresh and stopLoadMore put both back.
 */
public class XListView extends ListView {

	private final static int STATE_NORMAL = 0;
	private final static int STATE_READY = 1;
	private final static int STATE_LOADING = 2;
	/**
	 * The finger moves this many times further than the header or footer opens.
	 */
	private final static float OFFSET_RADIO = 1.8f;
	/**
	 * How far (px) the footer must be pulled up before letting go loads more.
	 */
	private final static int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListViewListener;
	/**
	 * -1 means no start point yet. If no ACTION_DOWN came first, the first event seen sets it.
	 */
	private float mLastY = -1;

	// 头部: the container's height is the visible part of the header content.
	private LinearLayout mHeaderView;
	private View mHeaderContainer;
	private ImageView mHeaderArrow;
	private View mHeaderProgressBar;
	private TextView mHeaderHintTextView;
	private int mHeaderViewHeight;
	private boolean mPullRefreshing = false;

	// 底部: the content's bottom margin grows while pulled up.
	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgressBar;
	private TextView mFooterHintView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintTextView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		// The content has a fixed height in the layout; pulling it fully into view arms the refresh.
		mHeaderViewHeight = mHeaderContainer.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.BOTTOM);
		// The container starts at height 0, so the header stays hidden until it is pulled.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// No data and not selectable, so a tap on the header selects no row.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// The footer content has height 0 until setPullLoadEnable(true).
		setFooterVisible(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes last, after the rows of the adapter.
		if (!mIsFooterReady) {
			// Added before super.setAdapter, as older Android versions require; the flag keeps a
			// second setAdapter from adding the footer again.
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 是否启用上拉加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			setFooterVisible(false);
			mFooterView.setOnClickListener(null);
		} else {
			// Enabling clears a load still marked as running, so taps and pulls work again.
			mPullLoading = false;
			setFooterVisible(true);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!mPullLoading) {
						startLoadMore();
					}
				}
			});
		}
	}

	/**
	 * 停止刷新, closes the header.
	 */
	public void stopRefresh() {
		// Does nothing unless a refresh is running.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			setHeaderHeight(0);
		}
	}

	/**
	 * 停止加载更多, the footer shows its hint again.
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down. Raw screen coordinates are used, so each move's
			// delta is taken from the previous move.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// This also handles moving up while the header is open, which shrinks it.
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉: the header opens, and is armed once it is fully visible.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				if (!mPullRefreshing) {
					// While refreshing, the header keeps its loading state however far it is
					// pulled.
					setHeaderState(getHeaderHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
				}
				// Keeps the list pinned to the top, so the drag opens the header instead of
				// scrolling.
				setSelection(0);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getFooterMargin() > 0 || deltaY < 0)) {
				// 在底部上拉
				int margin = getFooterMargin() - (int) (deltaY / OFFSET_RADIO);
				if (!mPullLoading) {
					setFooterState(margin > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
				}
				// setFooterMargin clamps at 0, so pulling back down never gives a negative margin.
				setFooterMargin(margin);
			}
			break;
		// Every other action, including ACTION_UP and ACTION_CANCEL, counts as letting go.
		default:
			// 松开
			mLastY = -1;
			if (getHeaderHeight() > 0) {
				// A second pull during a refresh does not call onRefresh again.
				if (!mPullRefreshing && getHeaderHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// While refreshing the header stays fully open until stopRefresh.
				setHeaderHeight(mPullRefreshing ? mHeaderViewHeight : 0);
			}
			if (getFooterMargin() > 0) {
				if (mEnablePullLoad && !mPullLoading && getFooterMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				// The footer snaps back at once, with no animation.
				setFooterMargin(0);
			}
			break;
		}
		// The list still gets every event, so it keeps scrolling and handling taps as usual.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Set before onLoadMore, so a stopLoadMore called inside the callback takes effect.
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Clamped at 0 so the height never becomes a negative layout constant such as
		// wrap_content.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		// Refreshing shows the progress bar instead of the arrow; a ready arrow points up.
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		// A rotation of 180 degrees turns the arrow to point up.
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		if (state == STATE_READY) {
			mHeaderHintTextView.setText(R.string.xlistview_header_hint_ready);
		} else if (state == STATE_LOADING) {
			mHeaderHintTextView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderHintTextView.setText(R.string.xlistview_header_hint_normal);
		}
	}

	private int getFooterMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(margin, 0);
		mFooterContent.setLayoutParams(lp);
	}

	private void setFooterVisible(boolean visible) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.height = visible ? LinearLayout.LayoutParams.WRAP_CONTENT : 0;
		mFooterContent.setLayoutParams(lp);
	}

	private void setFooterState(int state) {
		// Loading shows the progress bar in place of the hint.
		mFooterProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHintView.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mFooterHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
