/*
 * Shows the about screen: initCon sets the layout, injects the annotated views, sets the title and
 * loads a fixed page into the WebView, and the back image just finishes the activity.
 */
package com.valrivik.auto;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivik.app.ThisApplication;
import com.valrivik.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AboultActivity extends BaseActivity {
	
	@ViewInject(R.id.tv_app_title)
	private TextView app_title;
	
	@ViewInject(R.id.img_back)
	private ImageView img_back;
	
	@ViewInject(R.id.web)
	private WebView web;
	
	@Override
	public void initCon() {
		super.initCon();
		setContentView(R.layout.activity_aboult);
		ViewUtils.inject(this);
		// Registering lets ThisApplication.logout and exit finish this screen too.
		ThisApplication.getInstance().addActivity(this);
		app_title.setText(getResources().getString(R.string.aboultMine));
		web.loadUrl("http://demo.autoparts.example/H5/about.html");
	}
	
	@OnClick(R.id.img_back)
	public void onClickBack(View v){
		finish();
	}
}
