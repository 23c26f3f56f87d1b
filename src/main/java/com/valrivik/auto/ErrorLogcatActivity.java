/*
 * Shows two panes, an error log and a configuration view, as fragments in one frame, switched by
 * two tab labels. initCon binds the views, recovers any restored fragments by tag and opens the
 * log pane. Each tab click calls setFrag, which recolours the labels, hides the other fragment and
 * shows or creates the chosen one.
 */
package com.valrivik.auto;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivik.base.BaseActivity;
import com.valrivik.fragment.DetailsConfigureFragment;
import com.valrivik.fragment.DetailsLogcatFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 错误日志
 日志展示的时候，分别展示出异常日志和配置日志
 */
public class ErrorLogcatActivity extends BaseActivity{
	@ViewInject(R.id.img_back)
	private ImageView img_back;
	@ViewInject(R.id.tv_app_title)
	private TextView tv_app_title;
	
	@ViewInject(R.id.tv_logcat)
	private TextView tv_logcat;
	@ViewInject(R.id.tv_configure)
	private TextView tv_configure;
	
	
	/**
	 * Resource ids; the selected tab gets grayColor and the other gets whiteColor.
	 */
	int whiteColor=R.color.CFFFFFF,grayColor=R.color.Cd0d0d0;
	
	FragmentManager manager=null;
	
	DetailsLogcatFragment detailsLogcat=null;//日志
	DetailsConfigureFragment detaislAppconfigure=null;//配置
	
	@OnClick(R.id.img_back)
	public void onClickBack(View v){
		finish();
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	
	//日志
	@OnClick(R.id.tv_logcat)
	public void logcat(View v){
		setFrag(1);
	}
	//配置
	
	@OnClick(R.id.tv_configure)
	public void configure(View v){
		setFrag(2);
	}
	
	/**
	 * manager must already be set, so setFrag can only run after initCon. For example, num 2 on
	 * first use hides the log fragment, greys the configure label, whitens the log label and adds
	 * a new DetailsConfigureFragment under tag detaislAppconfigure. Any num other than 1 or 2
	 * hides both and changes no colours.
	 */
	public  void setFrag(int num){
		FragmentTransaction transaction=manager.beginTransaction();
		if (detaislAppconfigure!=null) {
			transaction.hide(detaislAppconfigure);
		}
		if (detailsLogcat!=null) {
			transaction.hide(detailsLogcat);
		}
		
		if (num==1) {
			setBgColor(grayColor, whiteColor);
			if (detailsLogcat!=null) {
				transaction.show(detailsLogcat);
			}else {
				detailsLogcat=new DetailsLogcatFragment();
				// Tags here must match the lookups in initCon so that a recreated screen reuses
				// its fragments.
				transaction.add(R.id.errorFrame, detailsLogcat, "detailsLogcat");
			}
		}else if (num==2) {
			setBgColor(whiteColor, grayColor);
			if (detaislAppconfigure!=null) {
				transaction.show(detaislAppconfigure);
			}else {
				detaislAppconfigure=new DetailsConfigureFragment();
				transaction.add(R.id.errorFrame, detaislAppconfigure, "detaislAppconfigure");
			}
		}
		transaction.commit();
	}
	
	
	
	@Override
	public void initCon() {
		super.initCon();
		setContentView(R.layout.activity_error_logcat);
		ViewUtils.inject(this);
		tv_app_title.setText(getResources().getText(R.string.errorLogcatAname));
		manager=getSupportFragmentManager();
		// After a recreation the manager has brought back the fragments already added; they are
		// taken up again by tag, so that they are shown and hidden, not added a second time.
		detailsLogcat = (DetailsLogcatFragment) manager.findFragmentByTag("detailsLogcat");
		detaislAppconfigure = (DetailsConfigureFragment) manager.findFragmentByTag("detaislAppconfigure");
		// Runs after the tag lookups so that a restored log fragment is shown rather than a second
		// one being added.
		setFrag(1);
	}
	@Override
	public void initView() {
		super.initView();
	}
	/**
	 * Takes colour resource ids in the order log, configure.
	 */
	public void setBgColor(int logcatColor,int configureColor){
		tv_logcat.setBackgroundColor(getResources().getColor(logcatColor));
		tv_configure.setBackgroundColor(getResources().getColor(configureColor));
	}
	
}
