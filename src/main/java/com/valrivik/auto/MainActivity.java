/*
 * Hosts four tab fragments in a single container and shows one at a time. Tab clicks and the
 * selectFragByMain callback all go through selectFrag. selectFrag hides every fragment it knows,
 * then shows the chosen one or creates and adds it under a fixed tag. Each selection is also
 * recorded with ThisApplication.selectTabFag. initCon restores fragments by tag, so a recreated
 * activity reuses the fragments the manager kept. onDestroy clears the static listener fields that
 * other classes hold.
 */
package com.valrivik.auto;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrivik.app.ThisApplication;
import com.valrivik.base.BaseActivity;
import com.valrivik.fragment.MainAskPriceNormFragment;
import com.valrivik.fragment.MainAskPriceServiceFragment;
import com.valrivik.fragment.MainMineFragment;
import com.valrivik.fragment.MainShopCartFragment;
import com.valrivik.init.ChangeFragMainFragOnClick;
import com.valrivik.init.ChangeFragSetFrag;
import com.valrivik.init.NetChang;
import com.valrivik.init.NetDataCarRover;
import com.valrivik.init.NetDataCarSeries;
import com.valrivik.init.NetDataCarType;
import com.valrivik.init.OnRefreshAlreadyOfferActivity;
import com.valrivik.init.OnRefreshMainMineAllCountdata;
import com.valrivik.init.OnRefreshShopData;
import com.valrivik.init.SendMessageSelectCarData;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@SuppressLint("SdCardPath")
public class MainActivity extends BaseActivity implements ChangeFragMainFragOnClick.OnSelectFragByMainFragOnclick{

	@ViewInject(R.id.re_newInquiry)
	private RelativeLayout re_newInquiry; // 新的询价
	@ViewInject(R.id.re_inquiryList)
	private RelativeLayout re_inquiryList;// 标准询价
	@ViewInject(R.id.re_mine)
	private RelativeLayout re_mine; // 我的
	@ViewInject(R.id.re_shopCart)
	private RelativeLayout re_shopCart; // 购物车

	@ViewInject(R.id.tv_tab1)
	private TextView tv_tab1; // 服务询价
	@ViewInject(R.id.tv_tab2)
	private TextView tv_tab2; // 标准询价
	@ViewInject(R.id.tv_tab3)
	private TextView tv_tab3; // 购物车
	@ViewInject(R.id.tv_tab4)
	private TextView tv_tab4; // 我的

	@ViewInject(R.id.img_tab1)
	private ImageView img_tab1;
	@ViewInject(R.id.img_tab2)
	private ImageView img_tab2;
	@ViewInject(R.id.img_tab3)
	private ImageView img_tab3;
	@ViewInject(R.id.img_tab4)
	private ImageView img_tab4;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	FragmentManager manager = null;
	MainAskPriceServiceFragment askPriceServiceFrag = null; // 服务询价
	MainAskPriceNormFragment askPriceNormFrag = null; // 标准询价
	MainShopCartFragment shopCartFrag = null; // 购物车
	MainMineFragment mineFrag = null; // 我的

	/**
	 * Index i holds the icon for tab i+1: the selected icon in imgOk and the unselected one in
	 * imgNo.
	 */
	public int[] imgOk = new int[] { R.drawable.tab1_ok, R.drawable.tab2_ok, R.drawable.tab3_ok, R.drawable.tab4_ok };
	public int[] imgNo = new int[] { R.drawable.tab1_no, R.drawable.tab2_no, R.drawable.tab3_no, R.drawable.tab4_no };

	/**
	 * These hold colour resource IDs, not colour values; setTextColor resolves them through
	 * getResources.
	 */
	int selectedTabColor = R.color.CC22414;
	int unselectedTabColor = R.color.C7B7B7B;

	@Override
	public void initCon() {
		super.initCon();
		setContentView(R.layout.activity_main_home);
		ViewUtils.inject(this);
		ThisApplication.getInstance().addActivity(this);
		ChangeFragMainFragOnClick.setOnSelectFragByMainFragOnclick(this);
		manager = getSupportFragmentManager();
		// After a recreation the manager has brought back the fragments already added; they are
		// taken up again by tag, so that they are shown and hidden, not added a second time.
		askPriceServiceFrag = (MainAskPriceServiceFragment) manager.findFragmentByTag("askPriceServiceFrag");
		askPriceNormFrag = (MainAskPriceNormFragment) manager.findFragmentByTag("askPriceNormFrag");
		shopCartFrag = (MainShopCartFragment) manager.findFragmentByTag("shopCartFrag");
		mineFrag = (MainMineFragment) manager.findFragmentByTag("mineFrag");
		tv_title.setVisibility(View.GONE);
		// Tab 1 is selected on every creation, whichever tab was showing before a recreation.
		selectFrag(1);
		ThisApplication.getInstance().selectTabFag(1);
		httpAppVersion();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A value of 1 makes the activity return to tab 1 on start; it is reset to 0 so the switch
		// happens only once per request.
		if (ThisApplication.getInstance().getPayResultActivityToMainActivity() == 1) {
			tv_title.setVisibility(View.GONE);
			selectFrag(1);
			ThisApplication.getInstance().selectTabFag(1);
			ThisApplication.getInstance().setPayResultActivityToMainActivity(0);
		}
	}

	@OnClick(R.id.re_newInquiry)
	public void onClickNewInquery(View v) {
		tv_title.setVisibility(View.GONE);
		selectFrag(1);
		ThisApplication.getInstance().selectTabFag(1);
	}

	@OnClick(R.id.re_inquiryList)
	public void onClickInqueryList(View v) {
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("标准询价");
		selectFrag(2);
		ThisApplication.getInstance().selectTabFag(2);
	}

	@OnClick(R.id.re_shopCart)
	public void onClickShopCart(View v) {
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("购物车");
		selectFrag(3);
		// getTabFag3 is read before selectTabFag(3) records this selection, so the refresh
		// decision uses the state from before the click.
		if (!ThisApplication.getInstance().getTabFag3()) {
			OnRefreshShopData.refreshData();
		}
		ThisApplication.getInstance().selectTabFag(3);
	}

	@OnClick(R.id.re_mine)
	public void onClickMine(View v) {
		tv_title.setVisibility(View.GONE);
		selectFrag(4);
		ThisApplication.getInstance().selectTabFag(4);
		// The mine tab asks for its counts to be refreshed on every click, after the tab is
		// recorded.
		OnRefreshMainMineAllCountdata.setRefreshMainMineFragCount();
	}

	public void selectFrag(int num) {
		FragmentTransaction transaction = manager.beginTransaction();

		// Every fragment created so far is hidden first, so at most the one chosen below is
		// visible after the commit.
		if (askPriceServiceFrag != null) {
			transaction.hide(askPriceServiceFrag);
		}
		if (askPriceNormFrag != null) {
			transaction.hide(askPriceNormFrag);
		}
		if (shopCartFrag != null) {
			transaction.hide(shopCartFrag);
		}
		if (mineFrag != null) {
			transaction.hide(mineFrag);
		}

		// For example, selectFrag(3) with no cart yet sets the third icon and colour to selected,
		// creates the cart fragment and adds it with tag shopCartFrag; a later call only shows it.
		// A number outside 1 to 4 leaves every fragment hidden and the icons unchanged.
		if (num == 1) {
			setImage(imgOk[0], imgNo[1], imgNo[2], imgNo[3]);
			setTextColor(selectedTabColor, unselectedTabColor, unselectedTabColor, unselectedTabColor);
			if (askPriceServiceFrag != null) {
				transaction.show(askPriceServiceFrag);
			} else {
				askPriceServiceFrag = new MainAskPriceServiceFragment();
				// The tag must match the string used with findFragmentByTag in initCon, or a
				// restored fragment would not be found and a duplicate would be added.
				transaction.add(R.id.mianFrame, askPriceServiceFrag, "askPriceServiceFrag");
			}
		} else if (num == 2) {
			setImage(imgNo[0], imgOk[1], imgNo[2], imgNo[3]);
			setTextColor(unselectedTabColor, selectedTabColor, unselectedTabColor, unselectedTabColor);
			if (askPriceNormFrag != null) {
				transaction.show(askPriceNormFrag);
			} else {
				askPriceNormFrag = new MainAskPriceNormFragment();
				transaction.add(R.id.mianFrame, askPriceNormFrag, "askPriceNormFrag");
			}
		} else if (num == 3) {
			setImage(imgNo[0], imgNo[1], imgOk[2], imgNo[3]);
			setTextColor(unselectedTabColor, unselectedTabColor, selectedTabColor, unselectedTabColor);
			if (shopCartFrag != null) {
				transaction.show(shopCartFrag);
			} else {
				shopCartFrag = new MainShopCartFragment();
				transaction.add(R.id.mianFrame, shopCartFrag, "shopCartFrag");
			}
		} else if (num == 4) {
			setImage(imgNo[0], imgNo[1], imgNo[2], imgOk[3]);
			setTextColor(unselectedTabColor, unselectedTabColor, unselectedTabColor, selectedTabColor);
			if (mineFrag != null) {
				transaction.show(mineFrag);
			} else {
				mineFrag = new MainMineFragment();
				transaction.add(R.id.mianFrame, mineFrag, "mineFrag");
			}
		}
		transaction.commit();
	}

	/**
	 * The arguments are drawable resource IDs, applied to tabs 1 to 4 in order.
	 */
	public void setImage(int image1, int image2, int image3, int image4) {
		img_tab1.setImageDrawable(getResources().getDrawable(image1));
		img_tab2.setImageDrawable(getResources().getDrawable(image2));
		img_tab3.setImageDrawable(getResources().getDrawable(image3));
		img_tab4.setImageDrawable(getResources().getDrawable(image4));
	}

	public void setTextColor(int color1, int color2, int color3, int color4) {
		tv_tab1.setTextColor(getResources().getColor(color1));
		tv_tab2.setTextColor(getResources().getColor(color2));
		tv_tab3.setTextColor(getResources().getColor(color3));
		tv_tab4.setTextColor(getResources().getColor(color4));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These static listener fields are set to null, including the ChangeFragMainFragOnClick
		// listener that initCon registered through its setter.
		ChangeFragSetFrag.fragChangeListener = null;
		OnRefreshAlreadyOfferActivity.onRefreshListener = null;
		NetChang.netChange = null;
		NetDataCarRover.onCarRoverNetDataListener = null;
		NetDataCarSeries.onCarSeriesNetDataListener = null;
		NetDataCarType.onCarTypeNetDataListener = null;
		SendMessageSelectCarData.onPassOnSelectCarData = null;
		OnRefreshMainMineAllCountdata.onListener = null;
		OnRefreshShopData.onRefreshShopData = null;
		ChangeFragMainFragOnClick.onSelectFragByMainFragOnclick = null;
	}

	@Override
	public void selectFragByMain(int type) {
		// Types 1 to 3 repeat the matching click handlers; any other value, 4 included, is
		// ignored.
		switch (type) {
		case 1:
			tv_title.setVisibility(View.GONE);
			selectFrag(1);
			ThisApplication.getInstance().selectTabFag(1);
			break;
		case 2:
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText("标准询价");
			selectFrag(2);
			ThisApplication.getInstance().selectTabFag(2);
			break;
		case 3:
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText("购物车");
			selectFrag(3);
			if (!ThisApplication.getInstance().getTabFag3()) {
				OnRefreshShopData.refreshData();
			}
			ThisApplication.getInstance().selectTabFag(3);
			break;
		default:
			break;
		}
		
	}
	
	
}
