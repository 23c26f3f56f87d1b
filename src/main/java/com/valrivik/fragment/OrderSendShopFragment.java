/*
 * Shows a paged list of orders fetched with the order_flg filter "2", with pull-to-refresh and
 * load-more on an XListView. initCon wires the list gestures and registers this fragment with
 * OnRefreshOrderDataSendShop so a reload can be triggered from elsewhere. initAdapter creates the
 * backing list, and initData requests page 1. Each response goes through dataOrderTypeListData,
 * which replaces oList on page 1 or appends to it on later pages. Each order row nests a
 * GoodsAdapter, whose rows in turn nest a PartsAdapter.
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

import com.valrivik.auto.OrderDetailsActiity;
import com.valrivik.auto.R;
import com.valrivik.base.BaseFragment;
import com.valrivik.base.CustomAdapter;
import com.valrivik.init.OnRefreshOrderDataSendShop;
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

public class OrderSendShopFragment extends BaseFragment implements XListView.IXListViewListener,
		OnRefreshOrderDataSendShop.OnOrderSendShopNetDataListener {

	@ViewInject(R.id.lv_odr_sendshop)
	private XListView lv_odr_sendshop;
	@ViewInject(R.id.img_no_data)
	private ImageView img_no_data;

	/**
	 * Binds order rows and reads oList on every getCount call, so oList must exist before the
	 * adapter is attached.
	 */
	Adapter adapter;
	/**
	 * Page number sent with the next request. It is reset to 1 by refresh, raised by load-more,
	 * and moved back by one when a later page fails.
	 */
	int page = 1;
	OrderListModel140 oListModel;
	/**
	 * All orders shown so far. It is cleared only when a page-1 response arrives.
	 */
	ArrayList<OrderListModel140.result> oList = null;
	ArrayList<OrderListModel140.goods> gList = null;
	ArrayList<OrderListModel140.parts> pList = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_odr_send_shop, container, false);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initCon() {
		super.initCon();
		// Enables the footer gesture so onLoadMore can fire; pull-to-refresh calls onRefresh.
		lv_odr_sendshop.setPullLoadEnable(true);
		lv_odr_sendshop.setXListViewListener(this);
		// The setter is called on the class, so the registration goes through
		// OnRefreshOrderDataSendShop rather than an instance.
		OnRefreshOrderDataSendShop.setOnRefreshListener(this);
	}

	@Override
	public void initAdapter() {
		super.initAdapter();
		// Created here rather than at declaration, so each initAdapter call starts the list empty.
		oList = new ArrayList<OrderListModel140.result>();
		gList = new ArrayList<OrderListModel140.goods>();
		pList = new ArrayList<OrderListModel140.parts>();
		adapter = new Adapter();
		lv_odr_sendshop.setAdapter(adapter);

	}

	@Override
	public void initData() {
		super.initData();
		orderTypeListData(page);
	}

	public void onRefresh() {
		// Resetting to 1 makes dataOrderTypeListData clear old rows instead of appending the fresh
		// first page.
		page = 1;
		orderTypeListData(page);
	}

	public void onLoadMore() {
		// For example, after pages 1 and 2 have loaded, page becomes 3; if that request fails, it
		// is set back to 2.
		page++;
		orderTypeListData(page);
	}

	public void onLoad() {
		// Both indicators are stopped because the callback does not know which gesture started the
		// request.
		lv_odr_sendshop.stopRefresh();
		lv_odr_sendshop.stopLoadMore();
	}

	// 获取订单信息
	public void orderTypeListData(int page) {
		// The dialog is dismissed in both network callbacks, so each request shows and hides it
		// once.
		CustomProgressDialog.show(getActivity(), "加载中..");
		RequestParams pm = new RequestParams();
		pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
		pm.addBodyParameter("token_id", getToken());
		// The filter value is fixed for this list, and the page number is sent as text.
		pm.addBodyParameter("order_flg", "2");
		pm.addBodyParameter("page", String.valueOf(page));
		pm.addBodyParameter("device", getDevice());
		pm.addBodyParameter("appver", getAppNo());

		http().send(HttpRequest.HttpMethod.POST, url(R.string.orderTypeList), pm, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 获取成功 解析数据
				dataOrderTypeListData(responseInfo.result);
				CustomProgressDialog.dismss();
				onLoad();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed later page goes back, so the next load-more asks for it again.
				if (page > 1) {
					OrderSendShopFragment.this.page--;
				}
				toaButtomCustom(getResources().getString(R.string.netWorkErrors));
				CustomProgressDialog.dismss();
				onLoad();
			}
		});
	}

	public void dataOrderTypeListData(final String json) {
		// jsonUtils receives the raw body and reports through the listener, either onSuccess() or
		// onFailure(String).
		jsonUtils(json, new JsonUtilsListener() {
			@Override
			public void onSuccess() {
				// The whole body is parsed again with Gson into OrderListModel140, and its result
				// list is the source of the new rows.
				oListModel = gson().fromJson(json, OrderListModel140.class);
				// Page 1 replaces the rows and later pages append them. For example, 10 rows plus
				// a page 2 of 10 gives 20 rows.
				if (page == 1) {
					oList.clear();
				}
				oList.addAll(oListModel.getResult());
				adapter.notifyDataSetChanged();

				// When no rows exist, the empty image takes the list's place, and the list is
				// shown again once rows arrive.
				if (oList.size() == 0) {
					img_no_data.setVisibility(View.VISIBLE);
					lv_odr_sendshop.setVisibility(View.GONE);
				} else {
					img_no_data.setVisibility(View.GONE);
					lv_odr_sendshop.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(String data) {
				// A failed first page empties the list so old rows do not remain. A failed later
				// page moves page back so the next load-more asks for it again.
				if (page == 1) {
					oList.clear();
					adapter.notifyDataSetChanged();
				} else {
					page--;
				}
				if (oList.size() == 0) {
					img_no_data.setVisibility(View.VISIBLE);
					lv_odr_sendshop.setVisibility(View.GONE);
				} else {
					img_no_data.setVisibility(View.GONE);
					lv_odr_sendshop.setVisibility(View.VISIBLE);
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
		public View getView(int position, View con, ViewGroup parent) {
			ViewHodel hodel;
			// Row views are recycled through the ViewHodel stored as the view tag, so findViewById
			// runs only when a row is first inflated.
			if (con == null) {
				hodel = new ViewHodel();
				con = getLayout().inflate(R.layout.item_ac_orderlist, parent, false);
				hodel.tv_opf_Time = (TextView) con.findViewById(R.id.tv_opf_Time);// 订单时间
				hodel.tv_opf_payState = (TextView) con.findViewById(R.id.tv_opf_payState);// 付款状态
				hodel.tv_opf_allCount = (TextView) con.findViewById(R.id.tv_opf_allCount);// 订单数量
				hodel.tv_odr_price = (TextView) con.findViewById(R.id.tv_odr_price);// 价格
				hodel.tv_opf_details = (TextView) con.findViewById(R.id.tv_opf_details);// 订单详情
				hodel.tv_opf_pay = (TextView) con.findViewById(R.id.tv_opf_pay);// 继续付款
				hodel.tv_opf_chat = (TextView) con.findViewById(R.id.tv_opf_chat);// 联系客服
				hodel.line_orderList = con.findViewById(R.id.line_orderList);// 背景线
				hodel.ll_goods = (AdaptiveListView) con.findViewById(R.id.ll_goods);// 商品列表
				hodel.tv_opf_orderNo = (TextView) con.findViewById(R.id.tv_opf_orderNo);// 订单号
				con.setTag(hodel);
			} else {
				hodel = (ViewHodel) con.getTag();
			}
			// Every field is set on each bind because a recycled row still holds the values of its
			// previous order.
			hodel.line_orderList.setBackgroundColor(getResources().getColor(R.color.C2AB5F5));
			hodel.tv_opf_details.setOnClickListener(new Onclick(position));

			hodel.tv_opf_pay.setVisibility(View.GONE);
			hodel.tv_opf_orderNo.setText(oList.get(position).getOrder_code());
			hodel.tv_opf_Time.setText(oList.get(position).getAddtime());
			hodel.tv_opf_payState.setTextColor(getResources().getColor(R.color.C2AB5F5));
			hodel.tv_opf_payState.setText(oList.get(position).getOrder_flg());
			hodel.tv_odr_price.setText(price(oList.get(position).getTotalfee()));
			hodel.tv_opf_allCount.setText(cases(oList.get(position).getAllcount()));

			// A Server_flg of "0" hides the chat button, and "1" shows it and attaches a click
			// handler for this position.
			if (oList.get(position).getServer_flg().equals("0")) {
				hodel.tv_opf_chat.setVisibility(View.GONE);
			} else if (oList.get(position).getServer_flg().equals("1")) {
				hodel.tv_opf_chat.setVisibility(View.VISIBLE);
				hodel.tv_opf_chat.setOnClickListener(new Onclick(position));
			}

			// A new GoodsAdapter is built on each bind over that order's goods list and set on the
			// nested list view.
			GoodsAdapter gAda = new GoodsAdapter(oList.get(position).getGoods());
			hodel.ll_goods.setAdapter(gAda);

			return con;
		}

		class ViewHodel {
			TextView tv_opf_Time;
			TextView tv_opf_payState;
			TextView tv_opf_allCount;
			TextView tv_odr_price;
			TextView tv_opf_details;
			TextView tv_opf_pay, tv_opf_chat;
			View line_orderList;
			AdaptiveListView ll_goods;
			TextView tv_opf_orderNo;
		}

		/**
		 * Captures the row position at bind time, and onClick switches on the clicked view's id so
		 * one class serves both buttons.
		 */
		class Onclick implements View.OnClickListener {
			int position;

			public Onclick(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {

				case R.id.tv_opf_details:// 订单详情

					// An empty order code shows a toast and stops before any activity starts.
					final String OrderNumber = oList.get(position).getOrder_code();
					if (TextUtils.isEmpty(OrderNumber)) {
						toaButtomStr("该订单ID不存在");
						break;
					}
					Intent intent = new Intent(getActivity(), OrderDetailsActiity.class);
					// OrderDetailsActiity receives the order code together with STATE set to
					// "FINISH".
					intent.putExtra("STATE", "FINISH");
					intent.putExtra("OrderNumber", OrderNumber);
					startActivity(intent);

					break;
				case R.id.tv_opf_chat:// 订单聊天

					// The order's hxname becomes the userId extra for ChatActivity, and an empty
					// value shows a busy toast instead.
					String hxid = oList.get(position).getHxname();
					if(TextUtils.isEmpty(hxid)) {
						toaButtomCustom("客服正忙,请稍候再试");
						break;
					}
					
					Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
					chatIntent.putExtra("userId", hxid);
					startActivity(chatIntent);
					
					break;
				}
			}
		}

	}

	@Override
	public void onRefreshOrderSendShopData() {
		page = 1;
		orderTypeListData(page);
	}

	/**
	 * Lists the goods of one order, each row showing its model text and a nested parts list.
	 */
	class GoodsAdapter extends CustomAdapter {
		ArrayList<OrderListModel140.goods> gList;

		public GoodsAdapter(ArrayList<OrderListModel140.goods> gList) {
			this.gList = gList;
		}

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
			// As with goods, a new PartsAdapter is created on every bind for that goods entry's
			// parts.
			PartsAdapter pAda = new PartsAdapter(gList.get(position).getParts());
			hodel.ll_parts.setAdapter(pAda);
			return con;
		}

		class ViewHodel {
			TextView tv_modelstr;
			AdaptiveListView ll_parts;
		}
	}

	/**
	 * Lists the parts of one goods entry, with each part's name and a subtotal.
	 */
	class PartsAdapter extends CustomAdapter {
		ArrayList<OrderListModel140.parts> pList;

		public PartsAdapter(ArrayList<OrderListModel140.parts> pList) {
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
				hodel.tv_olist_partsPriceCount = (TextView) con.findViewById(R.id.tv_olist_partsPriceCount);// 小计
				con.setTag(hodel);
			} else {
				hodel = (ViewHodel) con.getTag();
			}
			hodel.tv_olist_partsName.setText(pList.get(position).getGname());
			// The subtotal text comes from countPricr applied to the part's price and count.
			hodel.tv_olist_partsPriceCount
					.setText(countPricr(pList.get(position).getPrice(), pList.get(position).getCount()));// 小计
			return con;
		}

		class ViewHodel {
			TextView tv_olist_partsName;
			TextView tv_olist_partsPriceCount;
		}
	}
}
