/*
 * Shows the user's orders as a list with pull-to-refresh and load-more paging, fetched by POSTing
 * to the orderTypeList endpoint with order_flg "0". Each request sends the shared field page. A
 * reply for page 1 replaces oList, while later pages append to it, and failures move page back.
 * Adapter binds one row per order, builds a GoodsAdapter for that order's goods, and each goods
 * row builds a PartsAdapter for its parts. Reloads start again from page 1 on pull-down, on a
 * later onStart when getOFag1 is true, and on the OnRefreshOrderDataAll callback.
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
import com.valrivik.init.OnRefreshOrderDataAll;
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
 * Implements both listener interfaces so that the list's pull gestures and the external refresh
 * signal all end in orderTypeListData.
 */
public class OrderAllFragment extends BaseFragment implements XListView.IXListViewListener,
		OnRefreshOrderDataAll.OnOrderAllNetDataListener {
	@ViewInject(R.id.lv_odr_all)
	private XListView lv_odr_all;
	@ViewInject(R.id.img_no_data)
	private ImageView img_no_data;
	Adapter adapter;
	/**
	 * Page number sent with the next request, starting at 1; a reply for page 1 replaces the list
	 * and any higher page appends to it.
	 */
	int page = 1;
	/**
	 * Backing list for Adapter; it stays null until initAdapter runs, so no reply may be handled
	 * before that.
	 */
	ArrayList<OrderListModel140.result> oList = null;
	ArrayList<OrderListModel140.goods> gList = null;
	ArrayList<OrderListModel140.parts> pList = null;
	OrderListModel140 oListModel;
	/**
	 * Lets onStart skip the first start, because initData already issues the first load.
	 */
	boolean startedBefore = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_odr_all, container, false);
		// Fills the @ViewInject fields from this view; initCon and initAdapter use lv_odr_all, so
		// they rely on this having run.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initCon() {
		super.initCon();
		lv_odr_all.setPullLoadEnable(true);
		lv_odr_all.setXListViewListener(this);
		// Registers this fragment with OnRefreshOrderDataAll, so onRefreshOrderAllData can be
		// called from outside to reload page 1.
		OnRefreshOrderDataAll.setOnRefreshListener(this);
	}

	@Override
	public void initAdapter() {
		super.initAdapter();
		oList = new ArrayList<>();
		gList = new ArrayList<>();
		pList = new ArrayList<>();
		adapter = new Adapter();
		lv_odr_all.setAdapter(adapter);
	}

	@Override
	public void initData() {
		super.initData();
		orderTypeListData(page);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (startedBefore) {
			// On later starts the list is reloaded from page 1 only when the application flag
			// getOFag1 is true; otherwise the shown data is kept.
			if(ThisApplication.getInstance().getOFag1()){
				page=1;
				orderTypeListData(page);
			}
		}
		startedBefore = true;
	}

	@Override
	public void onRefresh() {
		page = 1;
		orderTypeListData(page);
	}

	@Override
	public void onLoadMore() {
		// The page counter moves forward before the request; a failed request moves it back.
		page++;
		orderTypeListData(page);
	}

	/**
	 * Stops both the refresh and the load-more indicators, whichever one was running; each reply
	 * path calls this so the list leaves its loading state.
	 */
	public void onLoad() {
		lv_odr_all.stopRefresh();
		lv_odr_all.stopLoadMore();
	}

	/**
	 * The parameter page hides the field of the same name, so inside the callbacks "page" means
	 * the number that was requested.
	 */
	public void orderTypeListData(int page) {
		// The dialog opened here is dismissed in both callbacks, on success and on failure.
		CustomProgressDialog.show(getActivity(), "加载中..");
		RequestParams pm = new RequestParams();
		pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
		pm.addBodyParameter("token_id", getToken());
		pm.addBodyParameter("order_flg", "0");
		pm.addBodyParameter("page", String.valueOf(page));
		pm.addBodyParameter("device", getDevice());
		pm.addBodyParameter("appver", getAppNo());
		http().send(HttpRequest.HttpMethod.POST, url(R.string.orderTypeList), pm, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Parses and binds the reply first; only then are the dialog and the list
				// indicators closed.
				dataOrderTypeListData(responseInfo.result);
				CustomProgressDialog.dismss();
				onLoad();
				System.out.println("全部订单" + responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed later page goes back, so the next load-more asks for it again.
				if (page > 1) {
					// The test uses the requested number, but the decrement is applied to the
					// field. For example, load-more moves page from 2 to 3, the request fails, 3 >
					// 1, so the field drops back to 2.
					OrderAllFragment.this.page--;
				}
				toaButtomCustom(getResources().getString(R.string.netWorkErrors));
				CustomProgressDialog.dismss();
				onLoad();
			}
		});
	}

	/**
	 * Parses a reply body through jsonUtils, and afterwards shows either the list or img_no_data
	 * depending on whether oList is empty.
	 */
	public void dataOrderTypeListData(final String json) {
		jsonUtils(json, new JsonUtilsListener() {

			@Override
			public void onSuccess() {
				oListModel = gson().fromJson(json, OrderListModel140.class);
				// This is the field page. Page 1 replaces the earlier orders, while a higher page
				// adds its results after them.
				if (page == 1) {
					oList.clear();
				}
				oList.addAll(oListModel.getResult());
				adapter.notifyDataSetChanged();
				// An empty first page, or an empty list after appending, swaps the list for the
				// no-data image.
				if (oList.size() == 0) {
					img_no_data.setVisibility(View.VISIBLE);
					lv_odr_all.setVisibility(View.GONE);
				} else {
					img_no_data.setVisibility(View.GONE);
					lv_odr_all.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(String data) {
				// A rejected page 1 empties the list. A rejected later page rolls the field back,
				// so a reply rejected while page is 3 sets it to 2.
				if (page == 1) {
					oList.clear();
					adapter.notifyDataSetChanged();
				} else {
					page--;
				}
				if (oList.size() == 0) {
					lv_odr_all.setVisibility(View.GONE);
					img_no_data.setVisibility(View.VISIBLE);
				} else {
					lv_odr_all.setVisibility(View.VISIBLE);
					img_no_data.setVisibility(View.GONE);
				}

			}
		});
	}

	class Adapter extends CustomAdapter {

		@Override
		public int getCount() {
			return oList.size();
		}

		@Override
		public View getView(final int position, View con, ViewGroup parent) {
			// Reuses the recycled row and its ViewHodel from the view tag, and inflates and looks
			// up the views only when no row is given.
			ViewHodel hodel;
			if (con == null) {
				hodel = new ViewHodel();
				con = getLayout().inflate(R.layout.item_ac_orderlist, parent, false);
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
			} else {
				hodel = (ViewHodel) con.getTag();
			}
			// Colours the stripe and status text for four known status values; any other value
			// leaves the colours the reused row already had.
			if (oList.get(position).getOrder_flg().equals("待付款")) {
				hodel.line_orderList.setBackgroundColor(getResources().getColor(R.color.CFFA827));
				hodel.tv_opf_payState.setTextColor(getResources().getColor(R.color.CFFA827));
			} else if (oList.get(position).getOrder_flg().equals("待发货")) {
				hodel.line_orderList.setBackgroundColor(getResources().getColor(R.color.C2AB5F5));
				hodel.tv_opf_payState.setTextColor(getResources().getColor(R.color.C2AB5F5));
			} else if (oList.get(position).getOrder_flg().equals("待收货")) {
				hodel.line_orderList.setBackgroundColor(getResources().getColor(R.color.CABCD00));
				hodel.tv_opf_payState.setTextColor(getResources().getColor(R.color.CABCD00));
			} else if (oList.get(position).getOrder_flg().equals("已完成")) {
				hodel.line_orderList.setBackgroundColor(getResources().getColor(R.color.C999999));
				hodel.tv_opf_payState.setTextColor(getResources().getColor(R.color.C999999));
			}
			hodel.tv_opf_Time.setText(oList.get(position).getAddtime());
			hodel.tv_opf_orderNo.setText(oList.get(position).getOrder_code());
			hodel.tv_opf_payState.setText(oList.get(position).getOrder_flg());
			// The pay button is shown and wired only for the "待付款" status.
			if (oList.get(position).getOrder_flg().equals("待付款")) {
				hodel.tv_opf_pay.setVisibility(View.VISIBLE);
				hodel.tv_opf_pay.setOnClickListener(new Onclick(position));
			} else {
				hodel.tv_opf_pay.setVisibility(View.GONE);
			}
			hodel.tv_odr_price.setText(price(oList.get(position).getTotalfee()));
			hodel.tv_opf_allCount.setText(cases(oList.get(position).getAllcount()));
			// A new Onclick is created on each bind, so a reused row always carries the position
			// it is currently showing.
			hodel.tv_opf_details.setOnClickListener(new Onclick(position));
			if (oList.get(position).getServer_flg().equals("0")) {// 1表示有客服
																	// 0表示没有客服
				hodel.tv_opf_chat.setVisibility(View.GONE);
			} else if (oList.get(position).getServer_flg().equals("1")) {// 1表示有客服
				hodel.tv_opf_chat.setVisibility(View.VISIBLE);
				hodel.tv_opf_chat.setOnClickListener(new Onclick(position));
			}
			// A fresh GoodsAdapter is built on every bind, wrapping this order's goods list, which
			// fills the nested AdaptiveListView.
			GoodsAdapter gAda = new GoodsAdapter(oList.get(position).getGoods());
			hodel.ll_goods.setAdapter(gAda);
			return con;
		}

		class ViewHodel {
			TextView tv_opf_Time;
			TextView tv_opf_payState;
			TextView tv_opf_allCount;
			TextView tv_odr_price;
			TextView tv_opf_details, tv_opf_pay;
			TextView tv_opf_chat;
			View line_orderList;
			AdaptiveListView ll_goods;
			TextView tv_opf_orderNo;
		}

		/**
		 * One listener class serves the details, pay and chat buttons; it keeps the row position
		 * and looks the order up in oList on each click.
		 */
		class Onclick implements View.OnClickListener {
			int position;

			public Onclick(int position) {
				super();
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// Chooses the action from the id of the clicked view, so the listener must only be
				// attached to these three buttons.
				switch (v.getId()) {
				case R.id.tv_opf_details:
					String STATE = oList.get(position).getOrder_flg();
					String detailsOrderNumber = oList.get(position).getOrder_code();
					// Without an order code no details screen is opened; a toast is shown instead.
					if (TextUtils.isEmpty(detailsOrderNumber)) {
						toaButtomCustom(str(R.string.noneON));
						return;
					}
					// Orders with the "待付款" status open the details screen with STATE "PAY"; every
					// other status sends "FINISH".
					if (STATE.equals("待付款")) {
						Intent intent = new Intent(getActivity(), OrderDetailsActiity.class);
						intent.putExtra("OrderNumber", detailsOrderNumber);
						intent.putExtra("STATE", "PAY");
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(), OrderDetailsActiity.class);
						intent.putExtra("OrderNumber", detailsOrderNumber);
						intent.putExtra("STATE", "FINISH");
						startActivity(intent);
					}
					break;
				case R.id.tv_opf_pay:
					String OrderNumber = oList.get(position).getOrder_code();
					Intent intent = new Intent(getActivity(), SelectionPaymentActivity.class);
					intent.putExtra("OrderNumber", OrderNumber);
					// The price is sent already formatted by price(), the same text the row shows.
					intent.putExtra("OrderPrice", price(oList.get(position).getTotalfee()));
					startActivity(intent);
					break;
				case R.id.tv_opf_chat:
					String hxid = oList.get(position).getHxname();
					// With an empty hxname no chat is opened; a busy message is shown instead.
					if (TextUtils.isEmpty(hxid)) {
						toaButtomCustom("客服正忙,请稍候再试");
						return;
					}
					Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
					chatIntent.putExtra("userId", hxid);
					startActivity(chatIntent);
					break;
				}
			}

		}
	}

	class GoodsAdapter extends CustomAdapter {
		/**
		 * Goods of a single order, passed in by Adapter; this field hides the fragment's gList of
		 * the same name.
		 */
		ArrayList<OrderListModel140.goods> gList;

		public GoodsAdapter(ArrayList<OrderListModel140.goods> gList) {
			super();
			this.gList = gList;
		}

		@Override
		public int getCount() {
			return gList.size();
		}

		@Override
		public View getView(int position, View con, ViewGroup parent) {
			ViewHodel hodel;
			if (con == null) {
				hodel = new ViewHodel();
				con = getLayout().inflate(R.layout.item_ac_orderlist_goods, parent, false);
				hodel.tv_modelstr = (TextView) con.findViewById(R.id.tv_modelstr);
				hodel.ll_parts = (AdaptiveListView) con.findViewById(R.id.ll_parts);
				con.setTag(hodel);
			} else {
				hodel = (ViewHodel) con.getTag();
			}
			hodel.tv_modelstr.setText(gList.get(position).getModelstr());
			// Each goods row builds its own PartsAdapter from that entry's parts list.
			PartsAdapter pAda = new PartsAdapter(gList.get(position).getParts());
			hodel.ll_parts.setAdapter(pAda);
			return con;
		}

		class ViewHodel {
			TextView tv_modelstr;
			AdaptiveListView ll_parts;
		}
	}

	class PartsAdapter extends CustomAdapter {
		ArrayList<OrderListModel140.parts> pList;

		public PartsAdapter(ArrayList<OrderListModel140.parts> pList) {
			super();
			this.pList = pList;
		}

		@Override
		public int getCount() {
			return pList.size();
		}

		@Override
		public View getView(int position, View con, ViewGroup parent) {
			ViewHodel hodel;
			if (con == null) {
				hodel = new ViewHodel();
				con = getLayout().inflate(R.layout.item_ac_orderlist_goods_parts, parent, false);
				hodel.tv_olist_partsName = (TextView) con.findViewById(R.id.tv_olist_partsName);
				hodel.tv_olist_partsPriceCount = (TextView) con.findViewById(R.id.tv_olist_partsPriceCount);
				con.setTag(hodel);
			} else {
				hodel = (ViewHodel) con.getTag();
			}
			hodel.tv_olist_partsName.setText(pList.get(position).getGname());
			// Shows a single text built by countPricr from this part's price and count.
			hodel.tv_olist_partsPriceCount
					.setText(countPricr(pList.get(position).getPrice(), pList.get(position).getCount()));
			return con;
		}

		class ViewHodel {
			TextView tv_olist_partsName;
			TextView tv_olist_partsPriceCount;
		}
	}

	@Override
	public void onRefreshOrderAllData() {
		page=1;
		orderTypeListData(page);
	}

}
