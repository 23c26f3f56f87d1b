/*
 * Shows the model years available for the brand, factory and car chosen in the earlier steps, and
 * records the tapped year. seriesData posts the three ids held in static ThisConstant fields.
 * data() copies the parsed result into list, and Adapter shows the year name of each entry. A tap
 * stores the year's id and name in ThisConstant and switches with selectFrag(4).
 */
package com.valrivik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivik.auto.R;
import com.valrivik.base.BaseFragment;
import com.valrivik.base.CustomAdapter;
import com.valrivik.constant.ThisConstant;
import com.valrivik.init.ChangeFragSetFrag;
import com.valrivik.init.NetDataCarSeries;
import com.valrivik.model.CarSeriesModel;
import com.valrivik.view.CustomProgressDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class CarSeriesFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, NetDataCarSeries.OnCarSeriesNetDataListener {
	Adapter adapter;

	@ViewInject(R.id.lv_series)
	private ListView lv_series;

	@ViewInject(R.id.tv_series)
	private TextView tv_series;

	CarSeriesModel seriesModel;
	ArrayList<CarSeriesModel.result> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_series, container, false);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initCon() {
		super.initCon();
		StringBuffer sb = new StringBuffer();
		// The heading joins the factory name and car name with one space, so "A" and "B" give "A
		// B".
		sb.append(ThisConstant.factory_name).append(" ")
				.append(ThisConstant.car_name);
		tv_series.setText(sb.toString());
		NetDataCarSeries.setOnFragNetDataListener(this);
		lv_series.setOnItemClickListener(this);
	}

	@Override
	public void initAdapter() {
		super.initAdapter();
		list = new ArrayList<CarSeriesModel.result>();
		adapter = new Adapter();
		lv_series.setAdapter(adapter);

	}

	/**
	 * Unlike in CarRoverFragment, the first request is made from initData rather than initCon.
	 */
	@Override
	public void initData() {
		super.initData();
		seriesData();
	}

	@Override
	public void loadData() {
		// Old rows are not cleared here; they stay on screen until data() replaces them.
		seriesData();
		StringBuffer sb = new StringBuffer();
		sb.append(ThisConstant.factory_name).append(" ")
				.append(ThisConstant.car_name);
		tv_series.setText(sb.toString());
	}

	/**
	 * 汽车系列
	 */
	public void seriesData() {
		CustomProgressDialog.show(getActivity(), "加载中..");
		RequestParams pm = new RequestParams();
		pm.addHeader("Accept",
				"image/gif.image/jpeg.*/*");
		pm.addBodyParameter("token_id", getToken());
		pm.addBodyParameter("device", getDevice());
		pm.addBodyParameter("appver", getAppNo());
		// All three ids come from ThisConstant, so the request reflects whatever the previous two
		// lists last stored.
		pm.addBodyParameter("car_id", ThisConstant.car_id);
		pm.addBodyParameter("factory_id", ThisConstant.factory_id);
		pm.addBodyParameter("brand_id", ThisConstant.brand_id);
		http().send(HttpRequest.HttpMethod.POST, url(R.string.nianKuan), pm,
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
				seriesModel = gson().fromJson(data, CarSeriesModel.class);
				// clear plus addAll replaces the contents in place, and an empty result leaves an
				// empty list.
				list.clear();
				list.addAll(seriesModel.getResult());
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String data) {
				toaCenterCustom(data);
			}
		});
	}

	/**
	 * Only getCount and getView are defined here, against list; the other adapter methods come
	 * from CustomAdapter.
	 */
	class Adapter extends CustomAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodel hodel;
			// Recycled rows reuse the TextView kept in their ViewHodel tag.
			if (convertView == null) {
				hodel = new ViewHodel();
				convertView = getLayout().inflate(R.layout.item_selectcar_series, parent, false);
				hodel.tv_item_series = (TextView) convertView
						.findViewById(R.id.tv_item_series);
				convertView.setTag(hodel);
			} else {
				hodel = (ViewHodel) convertView.getTag();
			}
			hodel.tv_item_series.setText(list.get(position).getYear_name());
			return convertView;
		}

		class ViewHodel {
			TextView tv_item_series;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// position indexes list directly, since getView draws list in the same order.
		ThisConstant.year_id = list.get(position).getYear_id();
		ThisConstant.year_name = list.get(position).getYear_name();
		ChangeFragSetFrag.selectFrag(4);
	}

}
