/*
 * Shows a paged list of orders requested with order_flg 1, where each order row nests a list of
 * its goods and each goods row nests a list of its parts. Pull-to-refresh, the
 * OnRefreshOrderDataPay callback and later onStart calls reset page to 1, and load-more increments
 * it. orderTypeListData posts the current page, and dataOrderTypeListData parses the reply,
 * replacing oList on page 1 and appending otherwise. The shared page field and oList tie these
 * paths together. Buttons on each row open payment, order details or chat for that row's order.
 */
package com.valrivik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivik.app.ThisApplication;
import com.valrivik.auto.OrderDetailsActiity;
import com.valrivik.auto.R;
import com.valrivik.auto.SelectionPaymentActivity;
import com.valrivik.base.BaseFragment;
import com.valrivik.base.CustomAdapter;
import com.valrivik.init.OnRefreshOrderDataPay;
import com.valrivik.model.OrderListModel140;
import com.valrivik.view.AdaptiveListView;
import com.valrivik.view.CustomProgressDialog;
import com.valrivik.xlistview.XListView;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 待支付订单
 *
 */
public class OrderPayFragment extends BaseFragment implements XListView.IXListViewListener, OnRefreshOrderDataPay.OnOrderPayNetDataListener {
	@ViewInject(R.id.lv_odr_pay)
	private XListView lv_odr_pay;
	@ViewInject(R.id.img_no_data)
	private ImageView img_no_data;
	/**
	 * One-based number of the last requested page; a failure on any page above 1 steps it back by
	 * one.
	 */
	int page=1;
	/**
	 * Orders behind the outer list; Adapter reads it directly, so it is changed in place with
	 * clear and addAll and the adapter is notified afterwards.
	 */
	ArrayList<OrderListModel140.result> oList=null;
	ArrayList<OrderListModel140.goods> gList = null;
	ArrayList<OrderListModel140.parts> pList = null;
	/**
	 * Stays false through the first onStart, so only later starts can trigger a reload.
	 */
	boolean startedBefore=false;
	Adapter adapter;
	OrderListModel140 oListModel;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_odr_pay, container, false);
		// Fills the @ViewInject fields from the inflated view; lv_odr_pay and img_no_data stay
		// null until this runs.
		ViewUtils.inject(this, view);
		return view;
	}
	@Override
	public void initCon() {
		super.initCon();
		lv_odr_pay.setPullLoadEnable(true);
		lv_odr_pay.setXListViewListener(this);
		// Registers with OnRefreshOrderDataPay so that code elsewhere can ask for a page-1 reload
		// through onRefreshOrderPayData.
		OnRefreshOrderDataPay.setOnRefreshListener(this);
	}
	@Override
	public void initAdapter() {
		super.initAdapter();
		// The lists are created before the adapter is set, because Adapter.getCount reads
		// oList.size().
		oList = new ArrayList<OrderListModel140.result>();
		gList = new ArrayList<OrderListModel140.goods>();
		pList=new ArrayList<OrderListModel140.parts>();
		adapter = new Adapter();
		lv_odr_pay.setAdapter(adapter);
	}
	@Override
	public void initData() {
		super.initData();
		orderTypeListData(page);
	}
	@Override
	public void onStart() {
		super.onStart();
		// On a later start, page 1 is reloaded only when getOFag2() returns true; otherwise the
		// current list stays.
		if (startedBefore && ThisApplication.getInstance().getOFag2()) {
			page = 1;
			orderTypeListData(page);
		}
		startedBefore = true;
	}
	@Override
	public void onRefresh() {
		page=1;
		orderTypeListData(page);
	}
	@Override
	public void onLoadMore() {
		// The page counter moves forward before the request; a failed request moves it back.
		page++;
		orderTypeListData(page);
	}
	public void onLoad() {
		// Both indicators are stopped because the same callback ends refresh and load-more
		// requests alike.
		lv_odr_pay.stopRefresh();
		lv_odr_pay.stopLoadMore();
	}
	/**
	 * The page parameter hides the field inside this method and its callback. Example: on page 2,
	 * load-more sets the field to 3 and posts page=3; if that request fails, 3 > 1, so the field
	 * returns to 2.
	 */
	public void orderTypeListData(int page){
		CustomProgressDialog.show(getActivity(), "加载中..");
		RequestParams pm=new RequestParams();
		pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
		pm.addBodyParameter("token_id", getToken());//令牌id:登陆成功后服务器返回
		pm.addBodyParameter("order_flg", "1");//订单类型
		pm.addBodyParameter("page", String.valueOf(page));//页数
		pm.addBodyParameter("device", getDevice());//用户设备
		pm.addBodyParameter("appver", getAppNo());//版本号
		http().send(HttpRequest.HttpMethod.POST, url(R.string.orderTypeList), pm, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The body is handled first; the dialog and list indicators are closed only after
				// the list has been updated.
				dataOrderTypeListData(responseInfo.result);
				CustomProgressDialog.dismss();
				onLoad();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed later page goes back, so the next load-more asks for it again.
				if (page > 1) {
					// OrderPayFragment.this is required here because the check above reads the
					// shadowing parameter.
					OrderPayFragment.this.page--;
				}
				toaButtomCustom(getResources().getString(R.string.netWorkErrors));
				CustomProgressDialog.dismss();
				onLoad();
			}
		});
	}
	public void dataOrderTypeListData(final String json){
		jsonUtils(json, new JsonUtilsListener() {
			@Override
			public void onSuccess() {
				// The whole reply is parsed into oListModel, and only its result list feeds the
				// outer adapter.
				oListModel=gson().fromJson(json, OrderListModel140.class);
				// Page 1 replaces the list: after three pages, a refresh clears everything and
				// then adds only the first page's orders.
				if (page==1) {
					oList.clear();
				}
				oList.addAll(oListModel.getResult());
				adapter.notifyDataSetChanged();
				// The no-data image and the list are shown one at a time, based on the size after
				// the merge.
				if (oList.size()==0) {
					img_no_data.setVisibility(View.VISIBLE);
					lv_odr_pay.setVisibility(View.GONE);
				}else {
					img_no_data.setVisibility(View.GONE);
					lv_odr_pay.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onFailure(String data) {
				// When jsonUtils reports a failed reply on page 1, the list is emptied so no old
				// orders stay on screen. On later pages the rows are kept and page steps back, so
				// page 4 becomes 3.
				if (page == 1) {
					oList.clear();
					adapter.notifyDataSetChanged();
				} else {
					page--;
				}
				if (oList.size()==0) {
					img_no_data.setVisibility(View.VISIBLE);
					lv_odr_pay.setVisibility(View.GONE);
				}else {
					img_no_data.setVisibility(View.GONE);
					lv_odr_pay.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	@Override
	public void onRefreshOrderPayData() {
		// Same reset as onRefresh, but triggered through the OnRefreshOrderDataPay listener.
		page = 1;
		orderTypeListData(page);
	}
	/**
	 * Outer list adapter: one row per order in oList.
	 */
	class Adapter extends CustomAdapter {

		@Override
		public int getCount() {
			return oList.size();
		}
		@Override
		public View getView(int position, View con, ViewGroup parent) {
			// Inflated rows keep their holder in the view tag, so recycled views skip the
			// findViewById calls.
			ViewHodel hodel=null;
			if (con==null) {
				hodel=new ViewHodel();
				con=getLayout().inflate(R.layout.item_ac_orderlist, parent,false);
				hodel.tv_opf_Time = (TextView) con.findViewById(R.id.tv_opf_Time);
				hodel.tv_opf_payState = (TextView) con.findViewById(R.id.tv_opf_payState);
				hodel.tv_opf_allCount = (TextView) con.findViewById(R.id.tv_opf_allCount);
				hodel.tv_odr_price = (TextView) con.findViewById(R.id.tv_odr_price);
				hodel.tv_opf_details = (TextView) con.findViewById(R.id.tv_opf_details);
				hodel.tv_opf_pay = (TextView) con.findViewById(R.id.tv_opf_pay);
				hodel.tv_opf_chat = (TextView) con.findViewById(R.id.tv_opf_chat);
				hodel.line_orderList = con.findViewById(R.id.line_orderList);
				hodel.ll_goods = (AdaptiveListView) con.findViewById(R.id.ll_goods);
				hodel.tv_opf_orderNo = (TextView) con.findViewById(R.id.tv_opf_orderNo);
				con.setTag(hodel);
			}else {
				hodel=(ViewHodel) con.getTag();
			}
			hodel.line_orderList.setBackgroundColor(getResources().getColor(R.color.CFFA827));
			hodel.tv_opf_Time.setText(oList.get(position).getAddtime());
			hodel.tv_opf_orderNo.setText(oList.get(position).getOrder_code());
			hodel.tv_opf_payState.setTextColor(getResources().getColor(R.color.CFFA827));
			hodel.tv_opf_payState.setText(oList.get(position).getOrder_flg());
			hodel.tv_odr_price.setText(price(oList.get(position).getTotalfee()));
			hodel.tv_opf_allCount.setText(cases(oList.get(position).getAllcount()));
			hodel.tv_opf_pay.setVisibility(View.VISIBLE);
			// A new Onclick is set on every bind, so a recycled row always acts on the position it
			// now shows.
			hodel.tv_opf_pay.setOnClickListener(new Onclick(position));
			hodel.tv_opf_details.setOnClickListener(new Onclick(position));
			// "0" hides the chat button and "1" shows it with a listener. Any other value leaves
			// the button as the recycled row last had it.
			if (oList.get(position).getServer_flg().equals("0")) {
				hodel.tv_opf_chat.setVisibility(View.GONE);
			}else if (oList.get(position).getServer_flg().equals("1")) {
				hodel.tv_opf_chat.setVisibility(View.VISIBLE);
				hodel.tv_opf_chat.setOnClickListener(new Onclick(position));
			}
			// Each bind builds a fresh GoodsAdapter from this order's goods, which in turn builds
			// a PartsAdapter for each goods row.
			GoodsAdapter gAda=new GoodsAdapter(oList.get(position).getGoods());
			hodel.ll_goods.setAdapter(gAda);
			return con;
		}
		
		/**
		 * One listener class serves the pay, details and chat buttons, and tells them apart by the
		 * clicked view's id.
		 */
		class Onclick implements View.OnClickListener{
			int position;
			public Onclick(int position) {
				this.position = position;
			}
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				/**
				 * 立即支付
				 */
				case R.id.tv_opf_pay:
					String OrderNumber = oList.get(position).getOrder_code();
					Intent payIntent = new Intent(getActivity(),  SelectionPaymentActivity.class);
					payIntent.putExtra("OrderNumber",OrderNumber);
					// The price is passed already formatted by price(), the same text the row
					// displays.
					payIntent.putExtra("OrderPrice", price(oList.get(position).getTotalfee()));
					startActivity(payIntent);
					break;
				/**
				 * 订单详情
				 */
				case R.id.tv_opf_details:
					String detailsOrderNumber = oList.get(position).getOrder_code();
					// An empty order code stops here with a toast, and no details screen is
					// opened.
					if(TextUtils.isEmpty(detailsOrderNumber)){
						toaButtomStr("该订单号不存在");
						return;
					}
					Intent intent = new Intent(getActivity(),  OrderDetailsActiity.class);
					intent.putExtra("STATE","PAY");
					intent.putExtra("OrderNumber",detailsOrderNumber);
					startActivity(intent);
					break;
				/**
				 * 即时聊天
				 */
				case R.id.tv_opf_chat:
					String hxid=oList.get(position).getHxname();
					// With no chat id the user gets a busy toast and ChatActivity is not started.
					if (TextUtils.isEmpty(hxid)) {
						toaButtomCustom("客服正忙,请稍候再试");
						return;
					}
					Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
					chatIntent.putExtra("userId", hxid);
					startActivity(chatIntent);
					break;
				default:
					break;
				}
			}
		}
		
		class ViewHodel {
			TextView tv_opf_Time,tv_opf_payState,tv_opf_allCount,tv_odr_price,tv_opf_details,tv_opf_pay,tv_opf_orderNo,tv_opf_chat;
			View line_orderList;
			AdaptiveListView ll_goods;
		}
		
	}
	
	/**
	 * Lists the goods of one order; its own gList field hides the fragment field of the same name.
	 */
	class GoodsAdapter extends CustomAdapter {
		ArrayList<OrderListModel140.goods> gList;
		public GoodsAdapter(ArrayList<OrderListModel140.goods> gList) {
			this.gList = gList;
		}
		@Override
		public int getCount() {
			return gList.size();
		}
		@Override
		public View getView(int position, View con, ViewGroup parent) {
			ViewHodel hodel=null;
			if (con==null) {
				hodel=new ViewHodel();
				con=getLayout().inflate(R.layout.item_ac_orderlist_goods, parent,false);
				hodel.tv_modelstr=(TextView) con.findViewById(R.id.tv_modelstr);
				hodel.ll_parts=(AdaptiveListView) con.findViewById(R.id.ll_parts);
				con.setTag(hodel);
			}else {
				hodel=(ViewHodel) con.getTag();
			}
			hodel.tv_modelstr.setText(gList.get(position).getModelstr());
			// Each goods row gets a new PartsAdapter over that item's parts list.
			PartsAdapter pAda=new PartsAdapter(gList.get(position).getParts());
			hodel.ll_parts.setAdapter(pAda);
			return con;
		}
		
		class ViewHodel {
			TextView tv_modelstr;
			AdaptiveListView ll_parts;
		}
	}
	
	/**
	 * Lists the parts of one goods item; its pList field hides the fragment's pList.
	 */
	class PartsAdapter extends CustomAdapter{
		ArrayList<OrderListModel140.parts> pList;
		public PartsAdapter(ArrayList<OrderListModel140.parts> pList) {
			this.pList=pList;
		}
		@Override
		public int getCount() {
			return pList.size();
		}
		@Override
		public View getView(int position, View con, ViewGroup parent) {
			ViewHodel hodel=null;
			if (con==null) {
				hodel=new ViewHodel();
				con=getLayout().inflate(R.layout.item_ac_orderlist_goods_parts, parent,false);
				hodel.tv_olist_partsName=(TextView) con.findViewById(R.id.tv_olist_partsName);
				hodel.tv_olist_partsPriceCount=(TextView) con.findViewById(R.id.tv_olist_partsPriceCount);
				con.setTag(hodel);
			}else {
				hodel=(ViewHodel) con.getTag();
			}
			hodel.tv_olist_partsName.setText(pList.get(position).getGname());
			// The line shows the text that countPricr builds from this part's price and count.
			hodel.tv_olist_partsPriceCount.setText(countPricr(pList.get(position).getPrice(), pList.get(position).getCount()));
			return con;
		}
		
		class ViewHodel{
			TextView tv_olist_partsName,tv_olist_partsPriceCount;
		}
		
	}

}
