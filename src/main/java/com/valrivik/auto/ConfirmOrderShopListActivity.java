/*
 * Shows the goods of an order being confirmed as a two-level list, in which each goods row carries
 * its own nested list of parts. initAdapter creates the empty goods list and binds the outer
 * adapter. initData posts the session fields to the shop-cart endpoint. The response is parsed
 * into OrderConfirmGoodsListModel, copied into listGoods and pushed to the view. The outer adapter
 * counts rows from listGoods, so the screen shows no rows until a response has been handled.
 */
package com.valrivik.auto;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivik.app.ThisApplication;
import com.valrivik.base.BaseActivity;
import com.valrivik.base.CustomAdapter;
import com.valrivik.model.OrderConfirmGoodsListModel;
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

/**订单确认对商品信息
 */
public class ConfirmOrderShopListActivity extends BaseActivity{
	@ViewInject(R.id.img_back)
	private ImageView img_back;
	@ViewInject(R.id.tv_app_right)
	private TextView tv_app_right;
	
	@ViewInject(R.id.tv_app_title)
	private TextView app_title;
	@ViewInject(R.id.lv_commodity)
	private ListView lv_commodity;
	
	/**
	 * Last parsed response; a successful load replaces it as a whole.
	 */
	OrderConfirmGoodsListModel orderConfirmGoodsModel;
	
	/**
	 * dataGoodsList writes to listGoods and notifies this adapter, so initAdapter must have
	 * created both before a response is handled.
	 */
	Adapter ada=null;
	/**
	 * Backing list for the outer adapter; it is cleared and refilled in place, so the adapter
	 * keeps reading the same object.
	 */
	ArrayList<OrderConfirmGoodsListModel.Goods> listGoods=null;
	ArrayList<OrderConfirmGoodsListModel.Parts> listParts=null;
	@Override
	public void initCon() {
		super.initCon();
		setContentView(R.layout.activity_commodity_list);
		ViewUtils.inject(this);
		ThisApplication.getInstance().addActivity(this);
		app_title.setText(getResources().getString(R.string.shopList));
		// Shows the count formatted for zero until dataGoodsList replaces it with the total from
		// the response.
		tv_app_right.setText(count(0));
		
	}
	@Override
	public void initAdapter() {
		super.initAdapter();
		
		listGoods=new ArrayList<OrderConfirmGoodsListModel.Goods>();
		listParts=new ArrayList<OrderConfirmGoodsListModel.Parts>();
		ada=new Adapter();
		lv_commodity.setAdapter(ada);
	}
	
	@Override
	public void initData() {
		super.initData();
		
		httpGoodsList(); //同步购物车编号商品列表
	}
	/*
	 *同步购物车编号请求商品列表 
	 */
	public void httpGoodsList(){
		// Both callbacks dismiss the dialog, so a finished request closes it whether it succeeded
		// or failed.
		CustomProgressDialog.show(this, "正在加载..");
		RequestParams pm=new RequestParams();
		pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
		pm.addBodyParameter("token_id", getToken());	
		pm.addBodyParameter("device", getDevice());
		pm.addBodyParameter("appver", getAppNo());
		http().send(HttpRequest.HttpMethod.POST, url(R.string.shopCartToGoodsList), pm,new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CustomProgressDialog.dismss();
				dataGoodsList(responseInfo.result);
				System.out.println("去结算后的订单"+responseInfo.result);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				CustomProgressDialog.dismss();
				toaButtomCustom(getResources().getString(R.string.netWorkErrors));
			}
		});
	}
	/*
	 *同步购物车编号请求商品列表数据
	 */
	public void dataGoodsList(final String data){
		// jsonUtils decides whether the body counts as a success; on failure its message is shown
		// as a toast and the current rows are left as they were.
		jsonUtils(data, new JsonUtilsListener() {
			
			@Override
			public void onSuccess() {
				orderConfirmGoodsModel=gson().fromJson(data, OrderConfirmGoodsListModel.class);
				// Clearing before addAll makes a repeated load replace the rows instead of
				// appending duplicates.
				listGoods.clear();
				listGoods.addAll(orderConfirmGoodsModel.getResult().getGoods());
				ada.notifyDataSetChanged();
				// The header count comes from the response's own count field, not from
				// listGoods.size().
				tv_app_right.setText(count(orderConfirmGoodsModel.getResult().getCount()));
			}
			
			@Override
			public void onFailure(String data) {
				toaButtomCustom(data);
			}
		});
	}
	
	/**
	 * Outer adapter with one row per goods entry; each row holds an AdaptiveListView bound to that
	 * entry's parts.
	 */
	class Adapter extends CustomAdapter{
		class ViewHodel{
			TextView tv_ods_name;
			AdaptiveListView ll_goodsList;
		}
		@Override
		public int getCount() {
			return listGoods.size();
		}

		@Override
		public View getView(int position, View con, ViewGroup parent) {
			ViewHodel hodel=null;
			// A row is inflated and its views cached in a ViewHodel tag only when con is null; a
			// recycled row reuses the cached tag.
			if (con==null) {
				hodel=new ViewHodel();
				con=getLayout().inflate(R.layout.item_order_details_shop_list, parent,false);
				hodel.tv_ods_name=(TextView) con.findViewById(R.id.tv_ods_name);
				hodel.ll_goodsList=(AdaptiveListView) con.findViewById(R.id.ll_goodsList);
				con.setTag(hodel);
			}else {
				hodel=(ViewHodel) con.getTag();
			}
			hodel.tv_ods_name.setText(listGoods.get(position).getModelstr());
			// A new PartsAdapter is built on every bind, so a recycled row shows the parts of the
			// goods at its current position, not those of the row it showed before.
			PartsAdapter pAda=new PartsAdapter(listGoods.get(position).getParts());
			hodel.ll_goodsList.setAdapter(pAda);
			
			return con;
		}
		
	}
	
	/**
	 * Inner adapter over one goods entry's parts; it keeps the list it is given and reads it on
	 * every getCount and getView call.
	 */
	class PartsAdapter extends CustomAdapter{
		ArrayList<OrderConfirmGoodsListModel.Parts> listParts;
		
		public PartsAdapter(ArrayList<OrderConfirmGoodsListModel.Parts> listParts) {
			this.listParts = listParts;
		}
		
		class ViewHodel{
			TextView tv_ods_partsName;
			TextView tv_ods_partsPrice;
			TextView tv_ods_partsRemark;
			TextView tv_ods_partsCount;
		}
		
		@Override
		public int getCount() {
			return listParts.size();
		}

		@Override
		public View getView(int position, View con, ViewGroup parent) {
			ViewHodel hodel=null;
			if (con==null) {
				hodel=new ViewHodel();
				con=getLayout().inflate(R.layout.item_order_details_shop_parts_list, parent,false);
				hodel.tv_ods_partsName=(TextView) con.findViewById(R.id.tv_ods_partsName);
				hodel.tv_ods_partsPrice=(TextView) con.findViewById(R.id.tv_ods_partsPrice);
				hodel.tv_ods_partsRemark=(TextView) con.findViewById(R.id.tv_ods_partsRemark);
				hodel.tv_ods_partsCount=(TextView) con.findViewById(R.id.tv_ods_partsCount);
				con.setTag(hodel);
			}else {
				hodel=(ViewHodel) con.getTag();
			}
			
			hodel.tv_ods_partsName.setText(listParts.get(position).getPartname());
			// Price and quantity go through the price and countx helpers before display, while the
			// part name and quality text are set as returned.
			hodel.tv_ods_partsPrice.setText(price(listParts.get(position).getPrice()));
			hodel.tv_ods_partsRemark.setText(listParts.get(position).getQualitystr());
			hodel.tv_ods_partsCount.setText(countx(listParts.get(position).getNumber()));
			
			return con;
		}
		
	}
	
	
	@OnClick(R.id.img_back)
	public void onClickBack(View v){
		finish();
	}
	
	/**
	 * Back finishes this screen directly, skipping the default back handling.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
}
