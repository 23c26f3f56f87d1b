/*
 * Shows the activity_stores_data layout; both overrides add nothing beyond calling BaseActivity
 * and running view injection.
 */
package com.valrivik.auto;

import com.valrivik.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;

public class StoresDataActivity extends BaseActivity {

	@Override
	public void initCon() {
		super.initCon();
		setContentView(R.layout.activity_stores_data);
		ViewUtils.inject(this);
	}

	@Override
	public void initView() {
		super.initView();
	}
}
