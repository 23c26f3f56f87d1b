/*
 * Hosts four enquiry lists (all, underway, already offered, cancelled) as fragments in one frame
 * and switches between them with a row of tabs. Each tab click recolours the indicator lines and
 * the tab backgrounds, swaps the visible fragment through selectFragment, may ask the matching
 * static OnRefreshED* class to refresh, and records the tab index with setEnquiryFag. The starting
 * tab comes from the NO extra through selectEnquiryFrag. Fragments are created on first selection
 * and only shown or hidden afterwards, so each stays alive across tab switches. onDestroy clears
 * the static refresh listeners.
 */
package com.valrivik.auto;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrivik.app.ThisApplication;
import com.valrivik.base.BaseActivity;
import com.valrivik.fragment.EnquiryAllFragment;
import com.valrivik.fragment.EnquiryAlreadyOfferFragment;
import com.valrivik.fragment.EnquiryCancelFragment;
import com.valrivik.fragment.EnquiryUnderwayFragment;
import com.valrivik.init.OnRefreshEDAleadyOffer;
import com.valrivik.init.OnRefreshEDAll;
import com.valrivik.init.OnRefreshEDCancel;
import com.valrivik.init.OnRefreshEDUnderway;
import com.valrivik.model.EnquiryTypeCountModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class EnquiryListActivity extends BaseActivity{
	
	@ViewInject(R.id.img_back)
	private ImageView img_back;
	@ViewInject(R.id.tv_app_title)
	private TextView tv_app_title;
	
	@ViewInject(R.id.frame_enquiry)
	private FrameLayout frame_enquiry;
	
	@ViewInject(R.id.tv_ery_all)
	private TextView tv_ery_all;
	@ViewInject(R.id.tv_ery_underway)
	private TextView tv_ery_underway;
	@ViewInject(R.id.tv_ery_finish)
	private TextView tv_ery_finish;
	@ViewInject(R.id.tv_ery_cance)
	private TextView tv_ery_cance;
	
	@ViewInject(R.id.line_ery_all)
	private View line_ery_all;
	@ViewInject(R.id.line_ery_underway)
	private View line_ery_underway;
	@ViewInject(R.id.line_ery_finish)
	private View line_ery_finish;
	@ViewInject(R.id.line_ery_cance)
	private View line_ery_cance;
	
	@ViewInject(R.id.re_ery_all)
	private RelativeLayout re_ery_all;
	@ViewInject(R.id.re_ery_underway)
	private RelativeLayout re_ery_underway;
	@ViewInject(R.id.re_ery_finish)
	private RelativeLayout re_ery_finish;
	@ViewInject(R.id.re_ery_cance)
	private RelativeLayout re_ery_cance;
	
	
	/**
	 * Each stays null until its tab is first selected or it is recovered by tag; selectFragment
	 * treats a non-null field as already added to the manager.
	 */
	EnquiryAllFragment eryAllFragment;//全部询价
	EnquiryUnderwayFragment eryUnderwayFragment;//进行中
	EnquiryAlreadyOfferFragment eryFinishFragment;//已报价
	EnquiryCancelFragment eryCanceFragment;//取消询价
	
	EnquiryTypeCountModel etcMolde;
	
	/**
	 * These hold colour resource ids, not colour values; every setter resolves them with
	 * getResources().getColor.
	 */
	int selectedColor=R.color.CEEEEEE,unselectedColor=R.color.CD9D9D9,
		whiteColor=R.color.CFFFFFF,blackColor=R.color.C000000,accentColor=R.color.CC22414;
	
	/**
	 * Set in initCon before selectEnquiryFrag runs, since the first transaction needs it.
	 */
	FragmentManager manager=null;
	
	@Override
	public void initCon() {
		super.initCon();
		setContentView(R.layout.activity_enquiry);
		ViewUtils.inject(this);
		ThisApplication.getInstance().addActivity(this);
		tv_app_title.setText(getResources().getText(R.string.enquiryListActivity));
		
		manager=getSupportFragmentManager();
		// After a recreation the manager has brought back the fragments already added; they are
		// taken up again by tag, so that they are shown and hidden, not added a second time.
		eryAllFragment = (EnquiryAllFragment) manager.findFragmentByTag("eryAllFragment");
		eryUnderwayFragment = (EnquiryUnderwayFragment) manager.findFragmentByTag("eryUnderwayFragment");
		eryFinishFragment = (EnquiryAlreadyOfferFragment) manager.findFragmentByTag("eryFinishFragment");
		eryCanceFragment = (EnquiryCancelFragment) manager.findFragmentByTag("eryCanceFragment");
		
		String NO=getIntent().getStringExtra("NO");
		// NO must be a decimal integer string: a missing or non-numeric extra makes parseInt throw
		// before any tab is chosen, and a number outside 1 to 4 selects nothing.
		int num=Integer.parseInt(NO);
		selectEnquiryFrag(num);
	}
	
	@Override
	public void initData() {
		super.initData();
	}
	
	@OnClick(R.id.img_back)
	public void onClickBack(View v){
		finish();
	}
	@Override
	public void onBackPressed() {
		finish();
		
	}
	
	//全部询价
	@OnClick(R.id.re_ery_all)
	public void onClickAll(View view){
		// Both setters take colours in tab order all, underway, finish, cancel; the chosen tab
		// gets selectedColor in both, and the others get unselectedColor lines and whiteColor
		// backgrounds.
		setLineColor(selectedColor, unselectedColor, unselectedColor, unselectedColor);
		setSelectBg(selectedColor, whiteColor, whiteColor, whiteColor);
		selectFragment(1);
		// A refresh is requested only when the application's getEFag1() returns false; otherwise
		// the fragment is shown as it was.
		if (!ThisApplication.getInstance().getEFag1()) {
			OnRefreshEDAll.refresh();
		}
		//设置页面所需标记
		ThisApplication.getInstance().setEnquiryFag(1);
	}
	//进行中询价
	@OnClick(R.id.re_ery_underway)
	public void onClickUnderway(View view){
		// Same steps as onClickAll with index 2, getEFag2() and the underway refresh class; the
		// four handlers differ only in index, flag getter and refresh class.
		setLineColor(unselectedColor, selectedColor, unselectedColor, unselectedColor);
		setSelectBg(whiteColor, selectedColor, whiteColor, whiteColor);
		selectFragment(2);
		if (!ThisApplication.getInstance().getEFag2()) {
			OnRefreshEDUnderway.refresh();
		}
		//设置页面所需标记
		ThisApplication.getInstance().setEnquiryFag(2);
	}
	//已报价询价
	@OnClick(R.id.re_ery_finish)
	public void onClickFinish(View view){
		setLineColor(unselectedColor, unselectedColor, selectedColor, unselectedColor);
		setSelectBg(whiteColor, whiteColor, selectedColor, whiteColor);
		selectFragment(3);
		if (!ThisApplication.getInstance().getEFag3()) {
			OnRefreshEDAleadyOffer.refresh();
		}
		//设置页面所需标记
		ThisApplication.getInstance().setEnquiryFag(3);
	}
	//取消的询价
	@OnClick(R.id.re_ery_cance)
	public void onClickCance(View view){
		setLineColor(unselectedColor, unselectedColor, unselectedColor, selectedColor);
		setSelectBg(whiteColor, whiteColor, whiteColor, selectedColor);
		selectFragment(4);
		if (!ThisApplication.getInstance().getEFag4()) {
			OnRefreshEDCancel.refresh();
		}
		//设置页面所需标记
		ThisApplication.getInstance().setEnquiryFag(4);
	}
	
	public void setSelectTextColor(int allColor,int underwayColor,int finishColor,int cancelColor){
		tv_ery_all.setTextColor(getResources().getColor(allColor));
		tv_ery_underway.setTextColor(getResources().getColor(underwayColor));
		tv_ery_finish.setTextColor(getResources().getColor(finishColor));
		tv_ery_cance.setTextColor(getResources().getColor(cancelColor));
	}
	public void setLineColor(int allColor,int underwayColor,int finishColor,int cancelColor){
		line_ery_all.setBackgroundColor(getResources().getColor(allColor));
		line_ery_underway.setBackgroundColor(getResources().getColor(underwayColor));
		line_ery_finish.setBackgroundColor(getResources().getColor(finishColor));
		line_ery_cance.setBackgroundColor(getResources().getColor(cancelColor));
	}
	public void setSelectBg(int allColor,int underwayColor,int finishColor,int cancelColor){
		re_ery_all.setBackgroundColor(getResources().getColor(allColor));
		re_ery_underway.setBackgroundColor(getResources().getColor(underwayColor));
		re_ery_finish.setBackgroundColor(getResources().getColor(finishColor));
		re_ery_cance.setBackgroundColor(getResources().getColor(cancelColor));
	}
	
	/**
	 * Hides every fragment that exists, then shows or adds the one for num, all in one
	 * transaction, so at most one is visible once it commits. For example, num 3 when only the all
	 * fragment exists hides it, adds a new EnquiryAlreadyOfferFragment under tag eryFinishFragment
	 * and commits. A num outside 1 to 4 hides everything and shows nothing.
	 */
	public void selectFragment(int num){
		FragmentTransaction transaction=manager.beginTransaction();
		if (eryAllFragment!=null) {//hide
			transaction.hide(eryAllFragment);
		}
		if (eryUnderwayFragment!=null) {//hide
			transaction.hide(eryUnderwayFragment);
		}
		if (eryFinishFragment!=null) {//hide
			transaction.hide(eryFinishFragment);
		}
		if (eryCanceFragment!=null) {
			transaction.hide(eryCanceFragment);
		}
		if (num==1) {//全部询价
			if (eryAllFragment!=null) {
				transaction.show(eryAllFragment);
			}else {
				eryAllFragment=new EnquiryAllFragment();
				// Each tag must equal the one looked up in initCon, or a recreated activity would
				// add a second copy beside the restored one.
				transaction.add(R.id.frame_enquiry, eryAllFragment, "eryAllFragment");
			}
			
		}else if (num==2) {//进行中询价
			if (eryUnderwayFragment!=null) {
				transaction.show(eryUnderwayFragment);
			}else {
				eryUnderwayFragment=new EnquiryUnderwayFragment();
				transaction.add(R.id.frame_enquiry, eryUnderwayFragment, "eryUnderwayFragment");
			}
			
		}else if (num==3) {//已报价询价
			if (eryFinishFragment!=null) {
				transaction.show(eryFinishFragment);
			}else {
				eryFinishFragment=new EnquiryAlreadyOfferFragment();
				transaction.add(R.id.frame_enquiry, eryFinishFragment, "eryFinishFragment");
			}
			
		}else if (num==4) {//取消的询价
			if (eryCanceFragment!=null) {
				transaction.show(eryCanceFragment);
			}else {
				eryCanceFragment=new EnquiryCancelFragment();
				transaction.add(R.id.frame_enquiry, eryCanceFragment, "eryCanceFragment");
			}
			
		}
		// A single commit carries the hides together with the show or add.
		transaction.commit();
	}
	
	/**
	 * Applies the starting tab without calling the click handlers; colours, fragment and flag are
	 * set the same way as on a click.
	 */
	public void selectEnquiryFrag(int code){
		switch (code) {
		case 1://all
			setLineColor(selectedColor, unselectedColor, unselectedColor, unselectedColor);
			setSelectBg(selectedColor, whiteColor, whiteColor, whiteColor);
			selectFragment(1);
			//设置页面所需标记
			ThisApplication.getInstance().setEnquiryFag(1);
			break;
		case 2://underway
			setLineColor(unselectedColor, selectedColor, unselectedColor, unselectedColor);
			setSelectBg(whiteColor, selectedColor, whiteColor, whiteColor);
			selectFragment(2);
			//设置页面所需标记
			ThisApplication.getInstance().setEnquiryFag(2);
			// Underway is the only starting tab that refreshes, and it does so without checking
			// getEFag2(); codes 1, 3 and 4 never refresh here.
			OnRefreshEDUnderway.refresh();
			break;
		case 3://already offer
			setLineColor(unselectedColor, unselectedColor, selectedColor, unselectedColor);
			setSelectBg(whiteColor, whiteColor, selectedColor, whiteColor);
			selectFragment(3);
			//设置页面所需标记
			ThisApplication.getInstance().setEnquiryFag(3);
			break;
		case 4://cance
			setLineColor(unselectedColor, unselectedColor, unselectedColor, selectedColor);
			setSelectBg(whiteColor, whiteColor, whiteColor, selectedColor);
			selectFragment(4);
			//设置页面所需标记
			ThisApplication.getInstance().setEnquiryFag(4);
			break;
		// Any other code changes nothing, so the tabs keep their layout colours.
		default:
			break;
		}
	}
	
	/**
	 * The refresh listeners are static fields on the OnRefreshED* classes; nulling them here stops
	 * those classes from keeping listeners registered for this screen after it is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		OnRefreshEDAll.onEnquiryNetAllDataListener=null;
		OnRefreshEDCancel.onECNDListener=null;
		OnRefreshEDUnderway.onEUNDListener=null;
		OnRefreshEDAleadyOffer.onEAONDListener=null;
		
	}
	
	
}
