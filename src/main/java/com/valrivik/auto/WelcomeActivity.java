/*
 * Runs a ViewPager over a fixed list of page views that the inner Adapter serves by position, and
 * leaves for the login screen once the final page is selected. initCon sets the layout and injects
 * viewpager, and initAdapter then fills views and attaches the adapter and page listener, so it
 * needs viewpager already injected.
 */
package com.valrivik.auto;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;

import com.valrivik.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎页: shown on the first launch. The pages view1 to view4 are followed by an empty page, so
 * swiping past the last page opens LoginActivity.
 */
public class WelcomeActivity extends BaseActivity implements OnPageChangeListener {

	/**
	 * Filled by ViewUtils.inject in initCon and null before that call.
	 */
	@ViewInject(R.id.viewpager)
	private ViewPager viewpager;

	/**
	 * Pages in display order; getCount and onPageSelected both read its size.
	 */
	private List<View> views = new ArrayList<View>();

	@Override
	public void initCon() {
		super.initCon();
		setContentView(R.layout.activity_welcome);
		// Must follow setContentView, since the injection looks the viewpager id up in the content
		// view.
		ViewUtils.inject(this);
	}

	@Override
	public void initAdapter() {
		super.initAdapter();
		views.add(getLayout().inflate(R.layout.view1, null));
		views.add(getLayout().inflate(R.layout.view2, null));
		views.add(getLayout().inflate(R.layout.view3, null));
		views.add(getLayout().inflate(R.layout.view4, null));
		// Its index, views.size() - 1, is what onPageSelected checks; with five views, selecting
		// position 4 starts LoginActivity.
		views.add(new View(this));
		viewpager.setAdapter(new Adapter());
		viewpager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageSelected(int position) {
		if (position == views.size() - 1) {
			startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
			// finish removes the welcome screen, so going back from the login screen does not
			// return to it.
			finish();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	class Adapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the views themselves, because instantiateItem returns the added view as
			// its key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The same View object is added again when its page comes back, and a view that still
			// has a parent cannot be added.
			container.removeView((View) object);
		}
	}
}
