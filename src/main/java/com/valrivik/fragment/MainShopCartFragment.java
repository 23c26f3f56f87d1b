/*
 * Shows the user's shopping cart in a list, lets them change item quantities locally, delete items
 * after a confirm dialog, and send the cart for settlement. netData posts for the cart list,
 * loadShopCartData parses the reply into shopList, and the adapter and the two total fields all
 * read that same list. The quantity buttons edit shopList in place and post message 3 so the
 * totals are recalculated; those edits reach the server only when confirmPm builds the settle
 * request. A successful delete triggers a full reload, and an accepted settle opens
 * ConfirmOrderActivity with ids, totals and the list.
 */
package com.valrivik.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivik.app.ThisApplication;
import com.valrivik.auto.ConfirmOrderActivity;
import com.valrivik.auto.R;
import com.valrivik.base.BaseFragment;
import com.valrivik.base.CustomAdapter;
import com.valrivik.init.OnRefreshShopData;
import com.valrivik.model.ShopCartModel;
import com.valrivik.view.CustomDialogDeletcShopCartAlert;
import com.valrivik.view.CustomProgressDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Serves as its own long-click listener and as the listener registered with OnRefreshShopData, so
 * shopData reloads the cart when a refresh is requested.
 */
public class MainShopCartFragment extends BaseFragment implements
		AdapterView.OnItemLongClickListener, OnRefreshShopData.OnRefreshShopDataListener {

	@ViewInject(R.id.lv_shopcart)
	private ListView lv_shopcart;

	@ViewInject(R.id.tv_number)
	private TextView tv_number;

	@ViewInject(R.id.tv_price)
	private TextView tv_price;

	@ViewInject(R.id.tv_to_settle_accounts)
	private TextView tv_to_settle_accounts;

	/**
	 * Last parsed cart response; only its result list is copied into shopList.
	 */
	ShopCartModel shopCartModel;

	/**
	 * Backing list for the adapter, the totals and the settle parameters, created in initAdapter;
	 * loads replace its contents in place rather than the reference, so the adapter keeps reading
	 * the same list.
	 */
	ArrayList<ShopCartModel.result> shopList = null;

	/**
	 * Stays false until the first onStart, so that first start never reloads the cart.
	 */
	boolean startedBefore = false;

	/**
	 * Handler bound to the looper of the thread that creates the fragment; message 3 recomputes
	 * both totals from shopList, and other codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:// 计算
				tv_price.setText(price(getSum()));
				tv_number.setText(getShopCount());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 设置布局文件
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.activity_shopcart, container, false);
		// Fills the @ViewInject fields and binds the @OnClick and @OnItemLongClick methods, so
		// every view field stays null until this runs.
		ViewUtils.inject(this, view);
		return view;
	}

	/**
	 * 初始化控件监听
	 */
	@Override
	public void initCon() {
		super.initCon();

		// Registers this fragment so that shopData runs on a refresh request.
		OnRefreshShopData.setOnRefreshShopDataListener(this);
	}

	/**
	 * 初始化控件数据
	 */
	@Override
	public void initAdapter() {
		super.initAdapter();

		shopList = new ArrayList<ShopCartModel.result>();
		ada = new Adapter();
		lv_shopcart.setAdapter(ada);
	}

	/**
	 * 设置网络数据
	 */
	@Override
	public void initData() {
		super.initData();
		netData();
	}

	/**
	 * 更新数据(非首次显示且标记为需刷新时重新加载)
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Reloads only on a restart and only when the application's tab flag asks for it; with
		// getTabFag3() false the current list and any unsent quantity edits are kept.
		if (startedBefore && ThisApplication.getInstance().getTabFag3()) {
			netData();
		}
		startedBefore = true;
	}

	/**
	 * 去结算
	 */
	@OnClick(R.id.tv_to_settle_accounts)
	public void toSettleAccounts(View v) {
		// An empty cart shows a prompt instead of sending a settle request with empty id and
		// number strings.
		if (shopList.size() <= 0) {
			toaButtomCustom("请先去添加商品!");
		} else {
			confirmPm();
		}

	}

	/**
	 * 长按删除购物车商品
	 */
	@OnItemLongClick(value = R.id.lv_shopcart)
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		CustomDialogDeletcShopCartAlert
				.showDialog(
						getActivity(),
						new CustomDialogDeletcShopCartAlert.OnCallbackListener() {

							@Override
							public void onDelete(AlertDialog alertDialog) {
								// Uses the position captured at the long press to find the
								// shopping id; the row disappears only after the server confirms
								// the delete and the cart is reloaded.
								if (position > -1) {
									deleteShopCartData(shopList.get(position)
											.getShoppingid());
								}
							}
						});
		// Returning false leaves the long press unconsumed.
		return false;
	}


	Adapter ada;

	/**
	 * Row views are recycled, so every call rebinds all texts and attaches new button listeners
	 * for the current position.
	 */
	class Adapter extends CustomAdapter {

		@Override
		public int getCount() {
			return shopList.size();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHodel hodel = null;
			if (convertView == null) {
				hodel = new ViewHodel();
				convertView = getLayout().inflate(R.layout.item_shopcart,
						parent, false);
				hodel.tv_sptm_detailsName = (TextView) convertView
						.findViewById(R.id.tv_sptm_detailsName);
				hodel.tv_sptm_name = (TextView) convertView
						.findViewById(R.id.tv_sptm_name);
				hodel.tv_sptm_price = (TextView) convertView
						.findViewById(R.id.tv_sptm_price);
				hodel.tv_sptm_number = (TextView) convertView
						.findViewById(R.id.tv_sptm_number);
				hodel.img_sptm_add = (ImageView) convertView
						.findViewById(R.id.img_sptm_add);
				hodel.img_sptm_delete = (ImageView) convertView
						.findViewById(R.id.img_sptm_delete);
				hodel.tv_sptm_quality_txt = (TextView) convertView
						.findViewById(R.id.tv_sptm_quality_txt);
				convertView.setTag(hodel);
			} else {
				hodel = (ViewHodel) convertView.getTag();
			}

			hodel.tv_sptm_name.setText(shopList.get(position).getPartname());
			hodel.tv_sptm_detailsName.setText(shopList.get(position)
					.getModelstr());
			hodel.tv_sptm_number.setText(shopList.get(position).getNumber());
			hodel.tv_sptm_price.setText(price(shopList.get(position)
					.getPrice()));
			hodel.tv_sptm_quality_txt.setText(shopList.get(position)
					.getQualityflg());

			// One listener type serves both buttons and tells them apart by view id; a fresh
			// instance per bind keeps the position matched to the row now shown.
			hodel.img_sptm_add.setOnClickListener(new OnClickNumber(position));
			hodel.img_sptm_delete
					.setOnClickListener(new OnClickNumber(position));
			return convertView;
		}

		class ViewHodel {
			TextView tv_sptm_detailsName;
			TextView tv_sptm_name;
			TextView tv_sptm_price;
			TextView tv_sptm_number;
			ImageView img_sptm_delete;
			ImageView img_sptm_add;
			TextView tv_sptm_quality_txt;
		}

		class OnClickNumber implements View.OnClickListener {

			int position;

			public OnClickNumber(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {

				// The quantity is stored as a string and parsed on each click; a non-numeric value
				// throws NumberFormatException.
				int number = Integer.parseInt(shopList.get(position)
						.getNumber());
				switch (v.getId()) {
				case R.id.img_sptm_delete:
					// The quantity never drops below 1: 3 becomes 2, but at 1 a toast shows and 1
					// is written back unchanged.
					if (number > 1) {
						number -= 1;
					} else {
						toaButtomCustom("商品不能小于1件");
					}
					shopList.get(position).setNumber(String.valueOf(number));

					notifyDataSetChanged();

					// Totals are recomputed through the handler after the list has been told to
					// redraw.
					handler.sendEmptyMessage(3);

					break;
				case R.id.img_sptm_add:
					number += 1;
					shopList.get(position).setNumber(String.valueOf(number));
					notifyDataSetChanged();
					handler.sendEmptyMessage(3);
					break;
				}

			}

		}
	}

	/**
	 * 获取网络请求1
	 */
	public void netData() {
		CustomProgressDialog.show(getActivity(), "加载中..");
		RequestParams pm = new RequestParams();
		// Both callbacks dismiss the progress dialog before handling the reply.
		pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
		pm.addBodyParameter("token_id", getToken());
		pm.addBodyParameter("device", getDevice());
		pm.addBodyParameter("appver", getAppNo());

		http().send(HttpRequest.HttpMethod.POST, url(R.string.shopCartList),
				pm, new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(final ResponseInfo<String> responseInfo) {
						CustomProgressDialog.dismss();
						loadShopCartData(responseInfo.result);
					}

					@Override
					public void onFailure(final HttpException error, final String msg) {
						CustomProgressDialog.dismss();
						toaButtomCustom(getResources().getString(
								R.string.netWorkErrors));
					}
				});
	}

	/**
	 * 处理数据1
	 */
	public void loadShopCartData(final String json) {
		// jsonUtils chooses the branch from the reply; on success the whole response is parsed
		// with Gson and its result list replaces shopList.
		jsonUtils(json, new JsonUtilsListener() {

			@Override
			public void onSuccess() {
				shopCartModel = gson().fromJson(json, ShopCartModel.class);
				shopList.clear();
				shopList.addAll(shopCartModel.getResult());

				ada.notifyDataSetChanged();
				tv_price.setText(price(getSum()));
				tv_number.setText(getShopCount());
			}

			@Override
			public void onFailure(final String data) {
				// A failed reply empties the cart, so the totals show 0.00 and count(0).
				shopList.clear();
				ada.notifyDataSetChanged();
				tv_price.setText(price(getSum()));
				tv_number.setText(getShopCount());
			}
		});
	}

	/**
	 * 获取网络请求2(删除)
	 */
	public void deleteShopCartData(String id) {
		CustomProgressDialog.show(getActivity(), "删除中..");
		RequestParams pm = new RequestParams();
		pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
		pm.addBodyParameter("token_id", getToken());
		// Deletes one cart entry by its shopping id; the other parameters match the list request.
		pm.addBodyParameter("shopping_id", id);
		pm.addBodyParameter("device", getDevice());
		pm.addBodyParameter("appver", getAppNo());
		http().send(HttpRequest.HttpMethod.POST,
				url(R.string.deleteShopCart), pm,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(final ResponseInfo<String> responseInfo) {
						CustomProgressDialog.dismss();
						deleteShopCart(responseInfo.result);
					}

					@Override
					public void onFailure(final HttpException error, final String msg) {
						CustomProgressDialog.dismss();
						toaButtomCustom(getResources().getString(
								R.string.netWorkErrors));
					}
				});
	}

	/**
	 * 处理数据2
	 */
	public void deleteShopCart(String json) {
		jsonUtils(json, new JsonUtilsListener() {

			@Override
			public void onSuccess() {
				toaButtomCustom("删除成功");
				// After a delete the whole cart is reloaded from the server instead of removing
				// the row locally, so list and totals follow the server state.
				netData();
			}

			@Override
			public void onFailure(String data) {
				toaButtomCustom(data);
			}
		});
	}

	/**
	 * 计算购物车商品总价
	 */
	public String getSum() {
		// Sums quantity times unit price, parsing both strings: 2 × 3.5 plus 1 × 10 gives 17.0,
		// formatted as 17.00. The pattern keeps at least one integer digit and two decimals, so an
		// empty cart gives 0.00.
		double sum = 0;
		if (shopList.size() > 0) {
			for (int i = 0; i < shopList.size(); i++) {
				sum += Integer.parseInt(shopList.get(i).getNumber())
						* Double.parseDouble(shopList.get(i).getPrice());
			}
		} else {
			sum = 0.0;
		}
		DecimalFormat df = new DecimalFormat("######0.00");
		return df.format(sum);
	}

	/**
	 * Adds up units rather than entries, so entries with 2 and 3 units give 5 before count formats
	 * it.
	 */
	public String getShopCount() {

		int sumCount = 0;
		for (int i = 0; i < shopList.size(); i++) {
			sumCount += Integer.parseInt(shopList.get(i).getNumber());
		}
		return count(sumCount);
	}

	/**
	 * 组装确认订单参数
	 */
	public void confirmPm() {
		RequestParams pm = new RequestParams();
		pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
		pm.addBodyParameter("token_id", getToken());
		StringBuffer shopIdBuffer = new StringBuffer();
		// Joins the ids with commas and no trailing separator, so ids a, b, c give a,b,c.
		for (int i = 0; i < shopList.size(); i++) {
			if (i < shopList.size() - 1) {
				shopIdBuffer.append(shopList.get(i).getShoppingid()).append(",");
			} else {
				shopIdBuffer.append(shopList.get(i).getShoppingid()).append("");
			}
		}
		pm.addBodyParameter("shopping_ids", shopIdBuffer.toString());
		StringBuffer shopNumberBuffer = new StringBuffer();
		// Quantities are joined in the same order, so position i in shopping_numbers belongs to
		// position i in shopping_ids; this is where local quantity edits reach the server.
		for (int i = 0; i < shopList.size(); i++) {
			if (i < shopList.size() - 1) {
				shopNumberBuffer.append(shopList.get(i).getNumber())
						.append(",");
			} else {
				shopNumberBuffer.append(shopList.get(i).getNumber()).append("");
			}
		}
		pm.addBodyParameter("shopping_numbers", shopNumberBuffer.toString());
		pm.addBodyParameter("device", getDevice());
		pm.addBodyParameter("appver", getAppNo());
		netData(pm);
	}

	/**
	 * 获取网络请求3(确认订单)
	 */

	public void netData(RequestParams pm) {
		// Posts the prepared settle parameters; on success confirmShopCart decides whether the
		// order screen opens.
		CustomProgressDialog.show(getActivity(), "结算中..");
		http().send(HttpRequest.HttpMethod.POST,
				url(R.string.shopCartConfirm), pm,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(final ResponseInfo<String> responseInfo) {
						CustomProgressDialog.dismss();
						confirmShopCart(responseInfo.result);
						System.out.println("购物车去结算的数据" + responseInfo.result);
					}

					@Override
					public void onFailure(final HttpException error, final String msg) {
						CustomProgressDialog.dismss();
						toaButtomCustom(getResources().getString(
								R.string.netWorkErrors));
					}

				});
	}

	/**
	 * 处理数据3
	 */
	public void confirmShopCart(String data) {
		jsonUtils(data, new JsonUtilsListener() {

			@Override
			public void onSuccess() {
				// The order screen opens only after the server accepts the settle request; a
				// rejection shows the server's message.
				changeActivity();
			}

			@Override
			public void onFailure(final String data) {
				toaButtomCustom(data);
			}
		});
	}

	/**
	 * 跳转界面,去结算
	 */
	public void changeActivity() {
		Intent intent = new Intent(getActivity(), ConfirmOrderActivity.class);
		StringBuffer shopIdBuffer = new StringBuffer();
		// Rebuilds the same comma-joined id string as confirmPm from the current shopList.
		for (int i = 0; i < shopList.size(); i++) {
			if (i < shopList.size() - 1) {
				shopIdBuffer.append(shopList.get(i).getShoppingid()).append(",");
			} else {
				shopIdBuffer.append(shopList.get(i).getShoppingid()).append("");
			}
		}
		intent.putExtra("goodId", shopIdBuffer.toString());
		intent.putExtra("goodsPrice", getSum());
		intent.putExtra("goodsCount", getShopCount());
		// The list goes through the Serializable overload of putExtra, so its elements must be
		// serializable when the intent is delivered.
		intent.putExtra("goosList", shopList);
		startActivity(intent);
	}

	/**
	 * 刷新购物车数据
	 */
	@Override
	public void shopData() {
		// A refresh reloads the cart from the server, replacing any unsent quantity edits.
		netData();
	}
}
