/*
 * Loads and shows one user's orders for a single order status in a pull-to-refresh, paged list,
 * with each order's goods and parts nested under it. Pull-to-refresh, load-more and an outside
 * refresh call all go through orderTypeListData, which posts the page number to the server.
 * dataOrderTypeListData then parses the reply into oList, either replacing or appending rows. The
 * page field is shared by all of these paths and is stepped back when a request fails. Each order
 * row builds a goods adapter, and each goods row builds a parts adapter.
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
import com.valrivik.init.OnRefreshOrderDataGetShop;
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
 * Receives list gestures from XListView and reload requests that other screens send through
 * OnRefreshOrderDataGetShop.
 */
public class OrderGetShopFragment extends BaseFragment implements XListView.IXListViewListener,
		OnRefreshOrderDataGetShop.OnOrderGetShopNetDataListener {

	@ViewInject(R.id.lv_odr_getshop)
	private XListView lv_odr_getshop;
	@ViewInject(R.id.img_no_data)
	private ImageView img_no_data;

	Adapter adapter;
	OrderListModel140 oListModel;

	/**
	 * One-based number of the last page requested. The response handlers read it to decide whether
	 * to replace the list or append to it.
	 */
	int page = 1;

	/**
	 * Backing rows for Adapter. It stays null until initAdapter runs, so that must happen before
	 * any data arrives or the list is drawn.
	 */
	ArrayList<OrderListModel140.result> oList = null;
	ArrayList<OrderListModel140.goods> gList = null;
	ArrayList<OrderListModel140.parts> pList = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_odr_get_shop, container, false);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initCon() {
		super.initCon();

		// Turning on pull-load makes the footer call onLoadMore. Registering this fragment routes
		// both gestures here.
		lv_odr_getshop.setPullLoadEnable(true);
		lv_odr_getshop.setXListViewListener(this);

		// 刷新接口
		OnRefreshOrderDataGetShop.setOnRefreshListener(this);
	}

	@Override
	public void initAdapter() {
		super.initAdapter();

		oList = new ArrayList<>();
		gList = new ArrayList<>();
		pList = new ArrayList<>();

		adapter = new Adapter();
		lv_odr_getshop.setAdapter(adapter);
	}

	@Override
	public void initData() {
		super.initData();
		orderTypeListData(page);
	}

	@Override
	public void onRefresh() {
		// Resetting to 1 makes dataOrderTypeListData clear the old rows instead of appending to
		// them.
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
	 * Stops both indicators, because the callbacks don't track whether a refresh or a load-more
	 * started the request.
	 */
	public void onLoad() {
		lv_odr_getshop.stopRefresh();
		lv_odr_getshop.stopLoadMore();
	}

	/**
	 * Binds one row per order from oList, reusing row views through the ViewHodel tag.
	 */
	class Adapter extends CustomAdapter {
		@Override
		public int getCount() {
			return oList.size();
		}

		@Override
		public View getView(int position, View con, ViewGroup parent) {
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

			// Colours, listeners and visibility are set on every bind, because a reused row may
			// still carry another order's state.
			hodel.line_orderList.setBackgroundColor(getResources().getColor(R.color.CABCD00));
			// A new listener is made on each bind so that a reused row reports its current
			// position, not the position it was first built for.
			hodel.tv_opf_details.setOnClickListener(new Onclick(position));
			hodel.tv_opf_pay.setVisibility(View.GONE);


			hodel.tv_opf_orderNo.setText(oList.get(position).getOrder_code());
			hodel.tv_opf_Time.setText(oList.get(position).getAddtime());

			hodel.tv_opf_payState.setTextColor(getResources().getColor(R.color.CABCD00));
			hodel.tv_opf_payState.setText(oList.get(position).getOrder_flg());

			hodel.tv_odr_price.setText(price(oList.get(position).getTotalfee()));
			hodel.tv_opf_allCount.setText(cases(oList.get(position).getAllcount()));

			// 服务标志为 1 时显示客服聊天
			if (oList.get(position).getServer_flg().equals("0")) {
				// Only "0" hides the chat button and only "1" shows it. Any other value leaves the
				// visibility from the reused view.
				hodel.tv_opf_chat.setVisibility(View.GONE);
			} else if (oList.get(position).getServer_flg().equals("1")) {
				hodel.tv_opf_chat.setVisibility(View.VISIBLE);
				hodel.tv_opf_chat.setOnClickListener(new Onclick(position));
			}
			// A new goods adapter is built on every bind over this order's goods list. Each goods
			// row in turn builds a parts adapter, giving three levels of lists.
			GoodsAdapter gAda = new GoodsAdapter(oList.get(position).getGoods());
			hodel.ll_goods.setAdapter(gAda);
			return con;
		}

		/**
		 * Handles taps on details and chat for one position. It switches on the tapped view's id,
		 * so the same class serves both buttons.
		 */
		class Onclick implements View.OnClickListener {
			int position;

			public Onclick(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_opf_details:
					// An empty order code stops with a toast. Otherwise the details screen opens
					// with the code and a fixed STATE extra.
					String OrderNumber = oList.get(position).getOrder_code();
					if (TextUtils.isEmpty(OrderNumber)) {
						toaButtomStr("该订单号不存在");
						return;
					}
					Intent intent = new Intent(getActivity(), OrderDetailsActiity.class);
					intent.putExtra("STATE", "FINISH");
					intent.putExtra("OrderNumber", OrderNumber);
					startActivity(intent);
					break;

				case R.id.tv_opf_chat:
					// Chat opens only when the order carries a chat id. An empty id gives a busy
					// toast instead.
					String hxid = oList.get(position).getHxname();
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

		class ViewHodel {
			TextView tv_opf_Time;
			TextView tv_opf_payState;
			TextView tv_opf_allCount;
			TextView tv_odr_price;
			TextView tv_opf_details;
			TextView tv_opf_pay;
			TextView tv_opf_chat;
			View line_orderList;
			AdaptiveListView ll_goods;
			TextView tv_opf_orderNo;
		}
	}

	/**
	 * Lists the goods of one order. It holds its own list, separate from the fragment's gList
	 * field.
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
			// Each goods row gets a fresh parts adapter, so a reused view shows the parts of the
			// current goods item.
			PartsAdapter pAda = new PartsAdapter(gList.get(position).getParts());
			hodel.ll_parts.setAdapter(pAda);
			return con;
		}

		class ViewHodel {
			TextView tv_modelstr;// 车型
			AdaptiveListView ll_parts;// 商品
		}
	}

	/**
	 * Lists the parts of one goods item, showing each part's name and one combined price-and-count
	 * text.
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
				hodel.tv_olist_partsPriceCount = (TextView) con.findViewById(R.id.tv_olist_partsPriceCount);
				con.setTag(hodel);
			} else {
				hodel = (ViewHodel) con.getTag();
			}

			hodel.tv_olist_partsName.setText(pList.get(position).getGname());
			hodel.tv_olist_partsPriceCount.setText(countPricr(pList.get(position).getPrice(), pList.get(position).getCount()));
			return con;
		}

		class ViewHodel {
			TextView tv_olist_partsName;
			TextView tv_olist_partsPriceCount;
		}
	}

	/**
	 * Shows a progress dialog and posts the token, device, app version, a fixed order_flg and the
	 * page to the order-list endpoint. Both callbacks dismiss the dialog and stop the list
	 * indicators.
	 */
	public void orderTypeListData(int page) {
		CustomProgressDialog.show(getActivity(), "加载中");
		RequestParams pm = new RequestParams();

		pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
		pm.addBodyParameter("token_id", getToken());
		pm.addBodyParameter("order_flg", "3");
		pm.addBodyParameter("page", String.valueOf(page));
		pm.addBodyParameter("device", getDevice());
		pm.addBodyParameter("appver", getAppNo());

		http().send(HttpRequest.HttpMethod.POST, url(R.string.orderTypeList), pm, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The reply is parsed and the list updated before the dialog closes.
				dataOrderTypeListData(responseInfo.result);
				CustomProgressDialog.dismss();
				onLoad();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed later page goes back, so the next load-more asks for it again.
				if (page > 1) {
					// In the check above, page is this method's parameter, the page this request
					// asked for, while the decrement acts on the field. For example, load-more
					// moves the field from 3 to 4, the request fails, and the field returns to 3.
					OrderGetShopFragment.this.page--;
				}
				toaButtomCustom(getResources().getString(R.string.netWorkErrors));
				CustomProgressDialog.dismss();
				onLoad();
			}
		});
	}

	/**
	 * Passes the raw reply to jsonUtils, which calls onSuccess or onFailure. Both branches update
	 * oList and the empty-state views together.
	 */
	public void dataOrderTypeListData(final String json) {
		jsonUtils(json, new BaseFragment.JsonUtilsListener() {
			@Override
			public void onSuccess() {
				oListModel = gson().fromJson(json, OrderListModel140.class);
				// The page field chooses between replacing and appending. With 10 rows shown, page
				// 2 returning 10 results gives 20 rows, while page 1 returning 4 results gives 4.
				if (page == 1) {
					oList.clear();
				}
				oList.addAll(oListModel.getResult());
				adapter.notifyDataSetChanged();

				// An empty list hides the list view and shows the no-data image, so the user sees
				// an empty state rather than a blank list.
				if (oList.size() == 0) {
					img_no_data.setVisibility(View.VISIBLE);
					lv_odr_getshop.setVisibility(View.GONE);
				} else {
					img_no_data.setVisibility(View.GONE);
					lv_odr_getshop.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(String data) {
				// A rejected first page clears the old rows. A rejected later page keeps them and
				// steps the page back, so the next load-more asks for that page again.
				if (page == 1) {
					oList.clear();
					adapter.notifyDataSetChanged();
				} else {
					page--;
				}
				if (oList.size() == 0) {
					img_no_data.setVisibility(View.VISIBLE);
					lv_odr_getshop.setVisibility(View.GONE);
				} else {
					img_no_data.setVisibility(View.GONE);
					lv_odr_getshop.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Lets other code reload this list from page 1, for example after an order changes state
	 * elsewhere.
	 */
	@Override
	public void onRefreshOrderGetShopData() {
		page = 1;
		orderTypeListData(page);
	}

}
