/*
 * Loads the goods of one order and lists them, with each goods row holding a nested list of its
 * parts. initCon reads the orderCode and NO extras, initAdapter creates the empty list and binds
 * the outer adapter, and initData posts the request using orderCode. A successful reply is parsed
 * with Gson and its goods are appended to shopList, which the outer Adapter renders. For each row,
 * a fresh PartsAdapter shows that goods item's parts.
 */
package com.valrivik.auto;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivik.app.ThisApplication;
import com.valrivik.base.BaseActivity;
import com.valrivik.base.CustomAdapter;
import com.valrivik.model.OrderDetailsShopListModel140;
import com.valrivik.view.AdaptiveListView;
import com.valrivik.view.CustomProgressDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class OrderListShopListActivity extends BaseActivity {
	
	@ViewInject(R.id.img_back)
	private ImageView img_back;
	/**
	 * The back arrow closes the screen.
	 */
	@OnClick(R.id.img_back) public void onClickBack(View v) { finish(); }
	
	@ViewInject(R.id.tv_app_title)
	private TextView app_title;
	@ViewInject(R.id.tv_app_right)
	private TextView tv_app_right;
	
	@ViewInject(R.id.lv_commodity)
	private ListView lv_commodity;
	
	int page = 1;
	
	/**
	 * Created in initAdapter and only appended to. Adapter.getCount reads it, so it must exist
	 * before the list is drawn.
	 */
	ArrayList<OrderDetailsShopListModel140.Goods> shopList = null;
	ArrayList<OrderDetailsShopListModel140.Parts> partsList = null;
	Adapter ada;
	OrderDetailsShopListModel140 shopListModel;
	String orderCode;
	String NO;

	@Override
	public void initCon() {
		super.initCon();
		setContentView(R.layout.activity_commodity_list);
		ViewUtils.inject(this);
		ThisApplication.getInstance().addActivity(this);
		app_title.setText(getResources().getString(R.string.shopList));
		
		Intent intent = getIntent();
		orderCode = intent.getStringExtra("orderCode");
		NO = intent.getStringExtra("NO");
		
		// The right-hand title text is built by count from the NO extra.
		tv_app_right.setText(count(NO));
	}
	
	@Override
	public void initAdapter() {
		super.initAdapter();
		shopList = new ArrayList<>();
		partsList = new ArrayList<>();
		// The adapter is bound while shopList is empty, so rows appear only after a successful
		// reply calls notifyDataSetChanged.
		ada = new Adapter();
		lv_commodity.setAdapter(ada);
	}
	
	@Override
	public void initData() {
		super.initData();
		orderDateilsData(orderCode);
	}
	
	/**
	 * Shows a progress dialog, then posts the token, device, app version, order code and a page
	 * number to the orderDetailsShopList URL. Both callbacks dismiss the dialog, and a success
	 * hands the raw body to orderListShopList.
	 */
	public void orderDateilsData(String code) {
		CustomProgressDialog.show(OrderListShopListActivity.this, "正在加载");
		RequestParams pm = new RequestParams();
		pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
		pm.addBodyParameter("token_id", getToken());
		pm.addBodyParameter("device",getDevice());
		pm.addBodyParameter("appver", getAppNo());
		pm.addBodyParameter("order_code", code);
		// Always requests page 1.
		pm.addBodyParameter("page", "1");
		http().send(
				HttpRequest.HttpMethod.POST,
				url(R.string.orderDetailsShopList),
				pm, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CustomProgressDialog.dismss();
						orderListShopList(responseInfo.result);
						System.out.println("商品详情"+responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Any transport failure shows the generic network-error toast, not the
						// server's message.
						toaButtomCustom(getResources().getString(
								R.string.netWorkErrors));
						CustomProgressDialog.dismss();
					}
				});
	}
	
	/**
	 * jsonUtils decides between the success and failure branches. On success the whole body is
	 * parsed into OrderDetailsShopListModel140 and its goods are appended. A second call therefore
	 * adds rows instead of replacing them, and on failure the text passed to onFailure is shown as
	 * a toast.
	 */
	public void orderListShopList(final String data) {
		jsonUtils(data, new JsonUtilsListener() {
			
			@Override
			public void onSuccess() {
				shopListModel = gson().fromJson(data, OrderDetailsShopListModel140.class);
				shopList.addAll(shopListModel.getResult().getGoods());
				ada.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(String data) {
				toaButtomCustom(data);
			}
		});
	}
	
	/**
	 * Produces one row per goods entry in shopList, showing its modelstr name above an
	 * AdaptiveListView of its parts.
	 */
	class Adapter extends CustomAdapter {

		@Override
		public int getCount() {
			return shopList.size();
		}
		
		@Override
		public View getView(final int position, View con, ViewGroup parent) {
			final ViewHodel hodel;
			// A new row inflates its views and stores them in a holder tag; a recycled row reuses
			// the holder instead of calling findViewById again.
			if(con == null) {
				hodel = new ViewHodel();
				con = getLayout().inflate(R.layout.item_order_details_shop_list, parent,false);
				hodel.tv_ods_name = (TextView) con.findViewById(R.id.tv_ods_name);
				hodel.ll_goodsList = (AdaptiveListView) con.findViewById(R.id.ll_goodsList);
				con.setTag(hodel);
			}else {
				hodel = (ViewHodel) con.getTag();
			}
			
			hodel.tv_ods_name.setText(shopList.get(position).getModelstr());
			
			// A new PartsAdapter is bound on every call, because a recycled row may still be
			// showing another goods item's parts.
			PartsAdapter pAda = new PartsAdapter(shopList.get(position).getParts());
			hodel.ll_goodsList.setAdapter(pAda);
			
			return con;
		}
		
		class ViewHodel {
			TextView tv_ods_name;
			AdaptiveListView ll_goodsList;
		}
		
	}
	
	/**
	 * Keeps its own reference to the parts list it is given, which hides the activity's partsList
	 * field inside this class.
	 */
	class PartsAdapter extends CustomAdapter {
		
		ArrayList<OrderDetailsShopListModel140.Parts> partsList;
		
		public PartsAdapter(ArrayList<OrderDetailsShopListModel140.Parts> partsList) {
			this.partsList = partsList;
		}

		@Override
		public int getCount() {
			return partsList.size();
		}

		@Override
		public View getView(int position, View con, ViewGroup parent) {
			ViewHodel hodel;
			if(con == null) {
				hodel = new ViewHodel();
				con = getLayout().inflate(R.layout.item_order_details_shop_parts_list, parent,false);
				hodel.tv_ods_partsName = (TextView) con.findViewById(R.id.tv_ods_partsName);
				hodel.tv_ods_partsPrice = (TextView) con.findViewById(R.id.tv_ods_partsPrice);
				hodel.tv_ods_partsRemark = (TextView) con.findViewById(R.id.tv_ods_partsRemark);
				hodel.tv_ods_partsCount = (TextView) con.findViewById(R.id.tv_ods_partsCount);
				con.setTag(hodel);
			}else {
				hodel = (ViewHodel) con.getTag();
			}
			
			hodel.tv_ods_partsName.setText(partsList.get(position).getGoods_name());
			// The price and count fields pass through the price and countx helpers before display,
			// while the name and quality are shown as received.
			hodel.tv_ods_partsPrice.setText(price(partsList.get(position).getGoods_price()));
			hodel.tv_ods_partsRemark.setText(partsList.get(position).getQuality());
			hodel.tv_ods_partsCount.setText(countx(partsList.get(position).getGoods_number()));
			
			return con;
		}
		
		class ViewHodel {
			TextView tv_ods_partsName;
			TextView tv_ods_partsPrice;
			//品质
			TextView tv_ods_partsRemark;
			//数量
			TextView tv_ods_partsCount;
		}
		
	}
}
