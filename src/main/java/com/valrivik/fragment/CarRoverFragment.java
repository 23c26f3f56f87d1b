/*
 * Lists the car lines of the brand chosen in the previous step, grouped under factory headings,
 * and records the tapped car for the next step. The brand id and name come from static
 * ThisConstant fields. reverNetData posts the brand id to the server, and data() flattens the
 * factory-to-car response into reverList, the single list behind RoverAdapter. Header rows and car
 * rows share one item layout and differ only by the carRow flag, which drives both their styling
 * and whether a tap is accepted. A tapped car's factory and car fields go back into ThisConstant
 * before selectFrag(3).
 */
package com.valrivik.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivik.auto.R;
import com.valrivik.base.BaseFragment;
import com.valrivik.constant.ThisConstant;
import com.valrivik.init.ChangeFragSetFrag;
import com.valrivik.init.NetDataCarRover;
import com.valrivik.model.CarRoverModel;
import com.valrivik.view.CustomProgressDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class CarRoverFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, NetDataCarRover.OnCarRoverNetDataListener {

	RoverAdapter adapter;

	/**
	 * 请求回来的数据实体类
	 */
	CarRoverModel reverModel;

	/**
	 * listView的数据
	 */

	ArrayList<RModel> reverList;

	@ViewInject(R.id.lv_rover)
	private ListView lv_rover;
	@ViewInject(R.id.tv_rover)
	private TextView tv_rover;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.fragment_rover, container, false);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initCon() {
		super.initCon();
		StringBuffer sb = new StringBuffer();
		sb.append(ThisConstant.brand_name);
		tv_rover.setText(sb.toString());
		NetDataCarRover.setOnFragNetDataListener(this);
		lv_rover.setOnItemClickListener(this);

		// The first request is sent as soon as the views are wired. data() writes into reverList
		// and notifies adapter, so initAdapter must have created both before the response arrives.
		reverNetData();
	}

	/**
	 * Creates the empty list and the adapter that data() and RoverAdapter share; getCount and
	 * getView both read reverList directly.
	 */
	@Override
	public void initAdapter() {
		super.initAdapter();
		reverList = new ArrayList<CarRoverFragment.RModel>();
		adapter = new RoverAdapter();
		lv_rover.setAdapter(adapter);

	}

	@Override
	public void loadData() {
		// Emptying the list and notifying first removes the previous brand's rows while the new
		// request is pending.
		reverList.clear();
		adapter.notifyDataSetChanged();
		reverNetData();
		StringBuffer sb = new StringBuffer();
		sb.append(ThisConstant.brand_name);
		tv_rover.setText(sb.toString());
	}

	/**
	 * 获取当前品牌的车系列表
	 */
	public void reverNetData() {
		CustomProgressDialog.show(getActivity(), "加载中..");
		RequestParams pm = new RequestParams();
		pm.addHeader("Accept",
				"image/gif.image/jpeg.*/*");
		pm.addBodyParameter("token_id", getToken());
		// The server filters by ThisConstant.brand_id, so the request only reflects a brand stored
		// before this call.
		pm.addBodyParameter("brand_id", ThisConstant.brand_id);
		pm.addBodyParameter("device", getDevice());
		pm.addBodyParameter("appver", getAppNo());
		http().send(HttpRequest.HttpMethod.POST, url(R.string.cheXi), pm,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						data(responseInfo.result);
						CustomProgressDialog.dismss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						toaButtomCustom(getResources().getString(
								R.string.netWorkErrors));
						CustomProgressDialog.dismss();
					}
				});
	}

	public void data(String data) {
		jsonUtils(data, new JsonUtilsListener() {
			@Override
			public void onSuccess() {
				reverModel = gson().fromJson(data, CarRoverModel.class);
				// The list is refilled in place, and the single notifyDataSetChanged call at the
				// end redraws all rows.
				reverList.clear();
				// The nested response is flattened. For example, a factory with two cars gives
				// three rows: one header with carRow false and empty car fields, then two car rows
				// with carRow true.
				for (int i = 0; i < reverModel.getResult().size(); i++) {
					RModel model = new RModel();
					model.setFactory_name(reverModel.getResult().get(i)
							.getFactory_name());
					model.setFactory_id(reverModel.getResult().get(i)
							.getFactory_id());
					model.setCar_id("");
					model.setCar_name("");
					model.setCarRow(false);
					reverList.add(model);
					for (int j = 0; j < reverModel.getResult().get(i).getData()
							.size(); j++) {
						RModel model2 = new RModel();
						model2.setFactory_id(reverModel.getResult().get(i)
								.getFactory_id());
						model2.setFactory_name(reverModel.getResult().get(i)
								.getFactory_name());
						model2.setCar_id(reverModel.getResult().get(i)
								.getData().get(j).getCar_id());
						model2.setCar_name(reverModel.getResult().get(i)
								.getData().get(j).getCar_name());
						model2.setCarRow(true);
						reverList.add(model2);
					}
				}
				for (int i = 0; i < reverList.size(); i++) {
					System.out.println("工厂名称" + reverList.get(i).getFactory_name()
							+ "汽车" + reverList.get(i).getCar_name());
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String data) {
				toaCenterCustom(data);
			}
		});

	}

	/**
	 * Adapter over reverList; the item id returned for a row is simply its position.
	 */
	class RoverAdapter extends BaseAdapter {
		class ViewHodel {
			TextView tv_item_rover_label;
			TextView tv_item_rover;
		}

		@Override
		public int getCount() {
			return reverList.size();
		}

		@Override
		public Object getItem(int position) {
			return reverList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodel hodel;
			// Views are recycled, so each row keeps its TextView in a ViewHodel tag instead of
			// looking it up again.
			if (convertView == null) {
				hodel = new ViewHodel();
				convertView = getLayout().inflate(R.layout.item_selectcat_rover,
						parent, false);
				hodel.tv_item_rover = (TextView) convertView
						.findViewById(R.id.tv_item_rover);
				convertView.setTag(hodel);
			} else {
				hodel = (ViewHodel) convertView.getTag();
			}
			// Both branches set text, text colour, background and gravity, because a recycled view
			// may last have shown the other kind of row; leaving one out would carry that style
			// over.
			if (reverList.get(position).isCarRow() == true) {
				hodel.tv_item_rover
						.setText(reverList.get(position).getCar_name());
				hodel.tv_item_rover.setTextColor(getResources().getColor(
						R.color.C000000));
				hodel.tv_item_rover.setBackgroundColor(getResources().getColor(
						R.color.CFFFFFF));
				hodel.tv_item_rover.setGravity(Gravity.CENTER);
			} else {
				hodel.tv_item_rover.setText(reverList.get(position)
						.getFactory_name());
				hodel.tv_item_rover.setTextColor(getResources().getColor(
						R.color.C838383));
				hodel.tv_item_rover.setBackgroundColor(getResources().getColor(
						R.color.CF2F2F2));
				hodel.tv_item_rover.setGravity(Gravity.LEFT);
			}
			return convertView;
		}

	}

	/**
	 * One flat list row. carRow true marks a selectable car row, and false marks a factory header.
	 */
	class RModel {
		private String car_id;
		private String car_name;
		private String factory_id;
		private String factory_name;
		private boolean carRow;

		public String getCar_id() {
			return car_id;
		}

		public void setCar_id(String car_id) {
			this.car_id = car_id;
		}

		public String getCar_name() {
			return car_name;
		}

		public void setCar_name(String car_name) {
			this.car_name = car_name;
		}

		public String getFactory_id() {
			return factory_id;
		}

		public void setFactory_id(String factory_id) {
			this.factory_id = factory_id;
		}

		public String getFactory_name() {
			return factory_name;
		}

		public void setFactory_name(String factory_name) {
			this.factory_name = factory_name;
		}

		public boolean isCarRow() {
			return carRow;
		}

		public void setCarRow(boolean carRow) {
			this.carRow = carRow;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps on header rows (carRow false) are ignored. A car row also carries its factory's id
		// and name, so all four ThisConstant fields are filled from that one row;
		// CarSeriesFragment reads them for its title and request.
		if (reverList.get(position).isCarRow() == true) {
			ThisConstant.factory_id = reverList.get(position).getFactory_id();
			ThisConstant.factory_name = reverList.get(position)
					.getFactory_name();
			ThisConstant.car_id = reverList.get(position).getCar_id();
			ThisConstant.car_name = reverList.get(position).getCar_name();
			ChangeFragSetFrag.selectFrag(3);
		}

	}

}
