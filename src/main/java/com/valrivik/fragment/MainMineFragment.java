/*
 * Shows the user's profile page: a name and factory name, count badges for enquiry and order
 * states, and rows that open list, settings and account screens. The counts come from a POST
 * request in allCount, and dataAllCount parses the JSON reply into allModel and writes it to the
 * badge views, hiding any badge whose count is the string "0". allCount runs on every onStart, on
 * a swipe-to-refresh, and when OnRefreshMainMineAllCountdata calls mainMineFragOnRrfresh after
 * initCon has registered this fragment. The enquiry and order rows pass an NO extra from "1" to
 * "4" to one of two list activities, while three other rows call
 * ChangeFragMainFragOnClick.selectFrag instead of starting an activity.
 */
package com.valrivik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrivik.auto.AboultActivity;
import com.valrivik.auto.EnquiryListActivity;
import com.valrivik.auto.ErrorLogcatActivity;
import com.valrivik.auto.GetShopManageAddressActivity;
import com.valrivik.auto.MaterialActivity;
import com.valrivik.auto.OrderListActivty;
import com.valrivik.auto.R;
import com.valrivik.auto.SettingActvity;
import com.valrivik.auto.UpdatePasswordActivity;
import com.valrivik.base.BaseFragment;
import com.valrivik.init.ChangeFragMainFragOnClick;
import com.valrivik.init.OnRefreshMainMineAllCountdata;
import com.valrivik.model.AllCountModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/***
 * 我的
 *
 */
public class MainMineFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,OnRefreshMainMineAllCountdata.OnRefreshMainMineFragAllCountdataListener{
	
	/**
	 * Holds the last parsed count reply; it is replaced on each successful parse in dataAllCount
	 * and read only there.
	 */
	AllCountModel allModel;
	@ViewInject(R.id.img_head)
	private ImageView img_head;
	@ViewInject(R.id.tv_mine_name)
	private TextView tv_mine_name;
	@ViewInject(R.id.tv_factory_name)
	private TextView tv_factory_name;
	@ViewInject(R.id.RefreshLayout)
	private SwipeRefreshLayout RefreshLayout;
	
	/**
	 * Count badges; dataAllCount hides each badge it handles when its count is "0" and otherwise
	 * shows the number.
	 */
	@ViewInject(R.id.tv_m_bjz)
	private TextView tv_m_bjz;
	@ViewInject(R.id.tv_m_ybj)
	private TextView tv_m_ybj;
	@ViewInject(R.id.tv_m_yzf)
	private TextView tv_m_yzf;
	@ViewInject(R.id.tv_m_ord)
	private TextView tv_m_ord;
	@ViewInject(R.id.tv_m_dfk)
	private TextView tv_m_dfk;
	@ViewInject(R.id.tv_m_dfh)
	private TextView tv_m_dfh;
	@ViewInject(R.id.tv_m_dsh)
	private TextView tv_m_dsh;
	@ViewInject(R.id.tv_m_xjd)
	private TextView tv_m_xjd;
	@ViewInject(R.id.tv_m_shopCount)
	private TextView tv_m_shopCount;
	@ViewInject(R.id.re_m_material)
	private RelativeLayout re_m_material;
	@ViewInject(R.id.re_m_aboult)
	private RelativeLayout re_m_aboult;
	@ViewInject(R.id.re_m_xjd)
	private RelativeLayout re_m_xjd;
	@ViewInject(R.id.re_m_bjz)
	private RelativeLayout re_m_bjz;
	@ViewInject(R.id.re_m_updatePwd)
	private RelativeLayout re_m_updatePwd;
	@ViewInject(R.id.re_m_ybj)
	private RelativeLayout re_m_ybj;
	@ViewInject(R.id.re_m_yzf)
	private RelativeLayout re_m_yzf;
	@ViewInject(R.id.re_m_ord)
	private RelativeLayout re_m_ord;
	@ViewInject(R.id.re_m_dfk)
	private RelativeLayout re_m_dfk;
	@ViewInject(R.id.re_m_dfh)
	private RelativeLayout re_m_dfh;
	@ViewInject(R.id.re_m_dsh)
	private RelativeLayout re_m_dsh;
	@ViewInject(R.id.re_m_shdz)
	private RelativeLayout re_m_shdz;
	@ViewInject(R.id.img_setting)
	private ImageView img_setting;
	@ViewInject(R.id.re_m_kfx)
	private RelativeLayout re_m_kfx;
	@ViewInject(R.id.re_m_bzx)
	private RelativeLayout re_m_bzx;
	@ViewInject(R.id.re_m_spc)
	private RelativeLayout re_m_spc;
	/**
	 * Counts head-image taps toward opening the error log screen, and is reset to 0 once that
	 * screen opens.
	 */
	int headTapCount=0;
	
	@OnClick(R.id.img_head) public void onClickHeadImg(View view) {
		// The check comes before the increment, so taps 1 to 10 only raise the count from 0 to 10,
		// and the eleventh tap opens ErrorLogcatActivity and resets the count to 0.
		if (headTapCount == 10) {
			startActivity(new Intent(getActivity(), ErrorLogcatActivity.class));
			headTapCount = 0;
		}else {
			headTapCount++;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View view = inflater.inflate(R.layout.fragment_main_mine, container,false);
		// Binds both the @ViewInject fields and the @OnClick handlers to this layout; no handler
		// or field use in the class works until this has run.
		ViewUtils.inject(this,view);		
		return view;
	}
	@Override
	public void initCon() {
		super.initCon();
		// The name labels are filled from stored account values here, and again in
		// mainMineFragOnRrfresh.
		tv_mine_name.setText(getRlegal());
		tv_factory_name.setText(getRepairName());
		RefreshLayout.setOnRefreshListener(this);
		RefreshLayout.setColorScheme(R.color.C000000, R.color.C000000,
				R.color.C000000, R.color.C000000);
		// Registers this fragment with OnRefreshMainMineAllCountdata so a call through that class
		// can reach mainMineFragOnRrfresh.
		OnRefreshMainMineAllCountdata.setOnRefreshMainMineFragAllCountdataListener(this);
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Refetches the counts each time the fragment starts, including on return from any screen
		// opened here.
		allCount();
	}
	@OnClick(R.id.re_m_material)
	public void onClickMaterial(View view) {
		startActivity(new Intent(getActivity(), MaterialActivity.class));
	}
	@OnClick(R.id.re_m_shdz)
	public void onClickService(View view) {
		startActivity(new Intent(getActivity(), GetShopManageAddressActivity.class));
	}
	@OnClick(R.id.re_m_aboult)
	public void onClickAboult(View view) {
		startActivity(new Intent(getActivity(), AboultActivity.class));
	}
	@OnClick(R.id.re_m_updatePwd)
	public void onClickPwd(View view) {
		startActivity(new Intent(getActivity(), UpdatePasswordActivity.class));
	}
	@OnClick(R.id.img_setting)
	public void onClickSet(View view) {
		startActivity(new Intent(getActivity(), SettingActvity.class));
	}
	/**
	 * 询价单
	 */
	@OnClick(R.id.re_m_xjd)
	public void onClickXJD(View view) {
	    Intent intent2=new Intent(getActivity(), EnquiryListActivity.class);
		// The four enquiry rows send NO as "1" to "4", in the order enquiry sheet, quoting, quoted
		// and voided.
		intent2.putExtra("NO", "1");
		startActivity(intent2);     					
   				
		
	}
	/**
	 * 报价中
	 */
	@OnClick(R.id.re_m_bjz)
	public void onClickBJZ(View view) {
		Intent intent2=new Intent(getActivity(), EnquiryListActivity.class);
		intent2.putExtra("NO", "2");
		startActivity(intent2); 		
				
		
	}
	/**
	 * 已报价
	 */
	@OnClick(R.id.re_m_ybj)
	public void onClickYBJ(View view) {
		Intent intent2=new Intent(getActivity(), EnquiryListActivity.class);
		intent2.putExtra("NO", "3");
		startActivity(intent2); 		
				
	}
	/**
	 * 已作废
	 */
	@OnClick(R.id.re_m_yzf)
	public void onClickYZF(View view) {
		Intent intent2=new Intent(getActivity(), EnquiryListActivity.class);
		intent2.putExtra("NO", "4");
		startActivity(intent2);
	}
	
	
	@OnClick(R.id.re_m_ord)
	public void onClickORD(View view) {
		// The order rows use the same NO scheme with OrderListActivty: "1" here, then "2", "3" and
		// "4" for the dfk, dfh and dsh rows.
		Intent intent1=new Intent(getActivity(), OrderListActivty.class);
		intent1.putExtra("NO", "1");
		startActivity(intent1);   				   				
	}
	
	@OnClick(R.id.re_m_dfk)
	public void onClickDFK(View view) {
		Intent intent1=new Intent(getActivity(), OrderListActivty.class);
		intent1.putExtra("NO", "2");
		startActivity(intent1); 
	}	
	@OnClick(R.id.re_m_dfh)
	public void onClickDFH(View view) {
		Intent intent1=new Intent(getActivity(), OrderListActivty.class);
		intent1.putExtra("NO", "3");
		startActivity(intent1); 
	}
	@OnClick(R.id.re_m_dsh)
	public void onClickDSH(View view) {
		Intent intent1=new Intent(getActivity(), OrderListActivty.class);
		intent1.putExtra("NO", "4");
		startActivity(intent1); 
	}
	@OnClick(R.id.re_m_kfx)
	public void onClickKFX(View view) {
		// Asks ChangeFragMainFragOnClick to select fragment 1 instead of starting an activity; the
		// next two rows pass 2 and 3.
		ChangeFragMainFragOnClick.selectFrag(1);
	}
	@OnClick(R.id.re_m_bzx)
	public void onClickBZX(View view) {
		ChangeFragMainFragOnClick.selectFrag(2);
	}	
	@OnClick(R.id.re_m_spc)
	public void onClickSPC(View view) {
		ChangeFragMainFragOnClick.selectFrag(3);
	}
	@Override
	public void onRefresh() {
		//重新获取全部数量
		allCount();
		// The spinner is cleared after a fixed 2000 ms whatever happens to the request, because
		// neither callback in allCount touches RefreshLayout.
		RefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				RefreshLayout.setRefreshing(false);
			}
		}, 2000);
	}
	//首页全部获取数量
		public void allCount(){
			// Each call builds a fresh request carrying the token, device and app version as form
			// fields; the reply goes to dataAllCount, and a failed request is ignored, which
			// leaves the badges as they were.
			RequestParams pm = new RequestParams();
			pm.addHeader("Accept",
					"image/gif.image/jpeg.*/*");
			pm.addBodyParameter("token_id", getToken());
			pm.addBodyParameter("device", getDevice());
			pm.addBodyParameter("appver", getAppNo());
			http().send(HttpRequest.HttpMethod.POST, url(R.string.allCount), pm, new RequestCallBack<String>() {
					
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					//解析数量数据
					dataAllCount(responseInfo.result);
					System.out.println("全部的脚标数据"+responseInfo.result);
				}
					
				@Override
				public void onFailure(HttpException error, String msg) {
					
				}
			});	
		}
		//解析全部返回的数据
		public void dataAllCount(String data){
			// jsonUtils chooses which callback runs; only the success branch maps the reply onto
			// AllCountModel, and the failure branch does nothing.
			jsonUtils(data, new JsonUtilsListener() {
					
				@Override
				public void onSuccess() {
					
					allModel = gson().fromJson(data, AllCountModel.class);
					// Each badge follows the same rule: a count string exactly equal to "0" hides
					// it, and any other string, e.g. "3", makes it visible with that text. Inquiry
					// drives the bjz badge, and the rule repeats for offer, icancel, paying,
					// deliver, take and shopcount.
					if (allModel.getResult().getInquiry().equals("0")) {
						tv_m_bjz.setVisibility(View.GONE);
					}else {						
						tv_m_bjz.setVisibility(View.VISIBLE);
						tv_m_bjz.setText(allModel.getResult().getInquiry());
					}					
					if (allModel.getResult().getOffer().equals("0")) {
						tv_m_ybj.setVisibility(View.GONE);
					}else{
						tv_m_ybj.setVisibility(View.VISIBLE);
						tv_m_ybj.setText(allModel.getResult().getOffer());
					}
					if (allModel.getResult().getIcancel().equals("0")) {
						tv_m_yzf.setVisibility(View.GONE);
					}else{
						tv_m_yzf.setVisibility(View.VISIBLE);
						tv_m_yzf.setText(allModel.getResult().getIcancel());
					}					
					if (allModel.getResult().getPaying().equals("0")) {
						tv_m_dfk.setVisibility(View.GONE);
					}else{
						tv_m_dfk.setVisibility(View.VISIBLE);
						tv_m_dfk.setText(allModel.getResult().getPaying());
					}
					if (allModel.getResult().getDeliver().equals("0")) {
						tv_m_dfh.setVisibility(View.GONE);
					}else{
						tv_m_dfh.setVisibility(View.VISIBLE);
						tv_m_dfh.setText(allModel.getResult().getDeliver());
					}
					if (allModel.getResult().getTake().equals("0")) {
						tv_m_dsh.setVisibility(View.GONE);
					}else{
						tv_m_dsh.setVisibility(View.VISIBLE);
						tv_m_dsh.setText(allModel.getResult().getTake());
					}
					if (allModel.getResult().getShopcount().equals("0")) {
						tv_m_shopCount.setVisibility(View.GONE);
					}else{
						tv_m_shopCount.setVisibility(View.VISIBLE);
						tv_m_shopCount.setText(allModel.getResult().getShopcount());
					}					
				}
				
				@Override
				public void onFailure(String data) {
					
				}
			});}

	@Override
	public void mainMineFragOnRrfresh() {
		// Repeats the name setup from initCon and then fetches the counts again.
		tv_mine_name.setText(getRlegal());
		tv_factory_name.setText(getRepairName());
		allCount();
	}
}
