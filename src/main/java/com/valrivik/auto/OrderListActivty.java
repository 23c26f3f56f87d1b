/*
 * Shows a four-tab order list, with each tab backed by its own fragment inside R.id.frame_order.
 * initCon reads the starting tab from the "NO" intent extra and opens it through selectOrderFrag.
 * Tab clicks go through selectFrag, which recolours the tab strip and swaps the visible fragment
 * in a single transaction. Each click also records the chosen tab with setOFag on the application
 * singleton, first firing that tab's static refresh when its getOFagN flag reads false. The
 * activity registers itself with ThisApplication on creation, and onDestroy clears that
 * registration and the static refresh listeners.
 */
package com.valrivik.auto;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrivik.app.ThisApplication;
import com.valrivik.base.BaseActivity;
import com.valrivik.fragment.OrderAllFragment;
import com.valrivik.fragment.OrderGetShopFragment;
import com.valrivik.fragment.OrderPayFragment;
import com.valrivik.fragment.OrderSendShopFragment;
import com.valrivik.init.OnRefreshOrderDataAll;
import com.valrivik.init.OnRefreshOrderDataFinish;
import com.valrivik.init.OnRefreshOrderDataGetShop;
import com.valrivik.init.OnRefreshOrderDataPay;
import com.valrivik.init.OnRefreshOrderDataSendShop;
import com.valrivik.model.OrderTypeCountModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class OrderListActivty extends BaseActivity {

	@ViewInject(R.id.img_back)
	private ImageView img_back;
	/**
	 * The back arrow closes the screen the same way onBackPressed does.
	 */
	@OnClick(R.id.img_back) public void onClickBack(View v) { finish(); }
	
	@ViewInject(R.id.tv_app_title)
	private TextView tv_app_title;
	
	@ViewInject(R.id.tv_odr_all)
	private TextView tv_odr_all;
	@ViewInject(R.id.tv_odr_pay)
	private TextView tv_odr_pay;
	@ViewInject(R.id.tv_odr_send_shop)
	private TextView tv_odr_send_shop;
	@ViewInject(R.id.tv_odr_get_shop)
	private TextView tv_odr_get_shop;
	
	@ViewInject(R.id.re_odr_all)
	private RelativeLayout re_odr_all;
	@ViewInject(R.id.re_odr_pay)
	private RelativeLayout re_odr_pay;
	@ViewInject(R.id.re_odr_get_shop)
	private RelativeLayout re_odr_get_shop;
	@ViewInject(R.id.re_odr_send_shop)
	private RelativeLayout re_odr_send_shop;
	
	@ViewInject(R.id.line_odr_all)
	private View line_odr_all;
	@ViewInject(R.id.line_odr_pay)
	private View line_odr_pay;
	@ViewInject(R.id.line_odr_get_shop)
	private View line_odr_get_shop;
	@ViewInject(R.id.line_odr_send_shop)
	private View line_odr_send_shop;
	
	/**
	 * Assigned in initCon, so selectFrag and the tab handlers depend on initCon having run first.
	 */
	FragmentManager manager = null;
	OrderTypeCountModel orderTypeCountModle;
	/**
	 * Each fragment stays null until it is found by tag in initCon or created on first selection
	 * in selectFrag.
	 */
	OrderAllFragment ordAllFragment;
	OrderPayFragment ordPayFragment;
	OrderSendShopFragment ordSendShopFragment;
	OrderGetShopFragment ordGetShopFragment;
	
	/**
	 * These hold color resource ids, not color values; setBg and setLineColor resolve them through
	 * getResources().getColor. selectedColor is used for both the background and the underline of
	 * the active tab.
	 */
	int selectedColor = R.color.CEEEEEE;
	int unselectedLineColor = R.color.CD9D9D9;
	int unselectedColor = R.color.CFFFFFF;
	int colorBlack = R.color.C000000;
	int colorAccent = R.color.CC22414;
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void initCon() {
		super.initCon();
		setContentView(R.layout.activity_order_list);
		ViewUtils.inject(this);
		// This registration is undone in onDestroy.
		ThisApplication.getInstance().setOrderListActivity(this);
		ThisApplication.getInstance().addActivity(this);
		
		tv_app_title.setText(getResources().getString(R.string.orderList));
		// The manager must be set before the tag lookups below and before selectFrag runs.
		manager = getSupportFragmentManager();
		// After a recreation the manager has brought back the fragments already added; they are
		// taken up again by tag, so that they are shown and hidden, not added a second time.
		ordAllFragment = (OrderAllFragment) manager.findFragmentByTag("ordAllFragment");
		ordPayFragment = (OrderPayFragment) manager.findFragmentByTag("ordPayFragment");
		ordSendShopFragment = (OrderSendShopFragment) manager.findFragmentByTag("ordSendShopFragment");
		ordGetShopFragment = (OrderGetShopFragment) manager.findFragmentByTag("ordGetShopFragment");
	
		// "NO" must be a decimal string; a missing or non-numeric extra makes parseInt throw
		// NumberFormatException. A number outside 1–4 matches no case in selectOrderFrag, so no
		// tab is highlighted and no fragment is added.
		String NO = getIntent().getStringExtra("NO");
		int num = Integer.parseInt(NO);
		selectOrderFrag(num);
	}
	
	/**
	 * Tab 1 is shown before anything else. Its refresh fires only while getOFag1 reports false,
	 * and then setOFag(1) records the selection.
	 */
	@OnClick({R.id.re_odr_all}) public void onOdrAll(View v) {
		selectFrag(1);
		if(ThisApplication.getInstance().getOFag1()==false) {
			OnRefreshOrderDataAll.refresh();
		}
		ThisApplication.getInstance().setOFag(1);
	}
	/**
	 * Same pattern as onOdrAll, for tab 2 with its own flag getter and refresher.
	 */
	@OnClick({R.id.re_odr_pay}) public void onOdrPay(View v) {
		selectFrag(2);
		if(ThisApplication.getInstance().getOFag2()==false) {
			OnRefreshOrderDataPay.refresh();
		}
		ThisApplication.getInstance().setOFag(2);
	}
	@OnClick({R.id.re_odr_send_shop}) public void onOdrSendShop(View v) {
		selectFrag(3);
		if(ThisApplication.getInstance().getOFag3()==false) {
			OnRefreshOrderDataSendShop.refresh();
		}
		ThisApplication.getInstance().setOFag(3);
	}
	@OnClick({R.id.re_odr_get_shop}) public void onOdrGetShop(View v) {
		selectFrag(4);
		if(ThisApplication.getInstance().getOFag4()==false) {
			OnRefreshOrderDataGetShop.refresh();
		}
		ThisApplication.getInstance().setOFag(4);
	}
	
	//set背景颜色
	public void setBg(int allBg,int payBg,int sendShopBg,int getShopBg) {
		// Arguments run in tab order (all, pay, send-shop, get-shop), and each is a color resource
		// id.
		re_odr_all.setBackgroundColor(getResources().getColor(allBg));
		re_odr_pay.setBackgroundColor(getResources().getColor(payBg));
		re_odr_send_shop.setBackgroundColor(getResources().getColor(sendShopBg));
		re_odr_get_shop.setBackgroundColor(getResources().getColor(getShopBg));
	}
	
	//set下划线背景
	public void setLineColor(int allLine,int payLine,int sendShopLine,int getShopLine) {
		// Same tab order as setBg, applied to the underline views.
		line_odr_all.setBackgroundColor(getResources().getColor(allLine));
		line_odr_pay.setBackgroundColor(getResources().getColor(payLine));
		line_odr_send_shop.setBackgroundColor(getResources().getColor(sendShopLine));
		line_odr_get_shop.setBackgroundColor(getResources().getColor(getShopLine));
	}
	
	/**
	 * Used for the initial tab. It selects and records the tab like a click does, but never
	 * triggers a refresh.
	 */
	public void selectOrderFrag(int num) {
		switch(num) {
		case 1:
			selectFrag(1);
			ThisApplication.getInstance().setOFag(1);
			break;
		case 2:
			selectFrag(2);
			ThisApplication.getInstance().setOFag(2);
			break;
		case 3:
			selectFrag(3);
			ThisApplication.getInstance().setOFag(3);
			break;
		case 4:
			selectFrag(4);
			ThisApplication.getInstance().setOFag(4);
			break;
		}
	}
	
	/**
	 * Builds one transaction that hides every fragment created so far and then shows or adds the
	 * requested one, leaving only that one visible. For example, the first call with num=3 paints
	 * the third tab, creates an OrderSendShopFragment and adds it with tag "ordSendShopFragment";
	 * later calls with 3 only show it.
	 */
	public void selectFrag(int num) {
		FragmentTransaction transaction = manager.beginTransaction();
		// Fragments that are still null were never added, so there is nothing to hide for them.
		if (ordAllFragment != null) {transaction.hide(ordAllFragment);}
		if (ordPayFragment != null) {transaction.hide(ordPayFragment);}
		if (ordSendShopFragment != null) {transaction.hide(ordSendShopFragment);}
		if (ordGetShopFragment != null) {transaction.hide(ordGetShopFragment);}
		if (num == 1) {
			setBg(selectedColor, unselectedColor, unselectedColor, unselectedColor);
			setLineColor(selectedColor, unselectedLineColor, unselectedLineColor, unselectedLineColor);
			if (ordAllFragment != null) {transaction.show(ordAllFragment);} 
			else {
				ordAllFragment = new OrderAllFragment();
				// The tag must match the string looked up in initCon; otherwise a fragment
				// restored after recreation is not found and a second copy is added.
				transaction.add(R.id.frame_order, ordAllFragment, "ordAllFragment");
			}
		} else if (num == 2) {
			setBg(unselectedColor, selectedColor, unselectedColor,unselectedColor);
			setLineColor(unselectedLineColor, selectedColor, unselectedLineColor, unselectedLineColor);
			if (ordPayFragment != null) {transaction.show(ordPayFragment);} 
			else {
				ordPayFragment = new OrderPayFragment();
				transaction.add(R.id.frame_order, ordPayFragment, "ordPayFragment");
			}
		} else if (num == 3) {
			setBg(unselectedColor, unselectedColor, selectedColor,unselectedColor);
			setLineColor(unselectedLineColor, unselectedLineColor, selectedColor, unselectedLineColor);
			if (ordSendShopFragment != null) {transaction.show(ordSendShopFragment);} 
			else {
				ordSendShopFragment = new OrderSendShopFragment();
				transaction.add(R.id.frame_order, ordSendShopFragment, "ordSendShopFragment");
			}
		} else if (num == 4) {
			setBg(unselectedColor, unselectedColor, unselectedColor, selectedColor);
			setLineColor(unselectedLineColor, unselectedLineColor, unselectedLineColor, selectedColor);
			if (ordGetShopFragment != null) {transaction.show(ordGetShopFragment);} 
			else {
				ordGetShopFragment = new OrderGetShopFragment();
				transaction.add(R.id.frame_order, ordGetShopFragment, "ordGetShopFragment");
			}
		}
		// If num is outside 1–4, the transaction holds only hides.
		transaction.commit();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The application singleton then stops handing out this destroyed activity.
		ThisApplication.getInstance().setOrderListActivity(null);
		
		// These are static fields, so clearing them keeps references to this screen's fragments or
		// listeners from outliving the activity.
		OnRefreshOrderDataAll.onOANDListener = null;
		OnRefreshOrderDataPay.onOPNDListener = null;
		OnRefreshOrderDataSendShop.onOSSNDListener = null;
		OnRefreshOrderDataGetShop.onOGSNDListener = null;
		OnRefreshOrderDataFinish.onOAFNDListener = null;
	}
}
