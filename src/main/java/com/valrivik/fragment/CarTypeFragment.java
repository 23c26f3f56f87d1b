/*
 * Shows the model list for a vehicle selection already narrowed to brand, factory, car and year,
 * which are read from static fields in ThisConstant. initCon shows a title built from those fields
 * and registers this fragment with NetDataCarType. initAdapter creates the list and its adapter.
 * initData and loadData post the selection to the server, and data() fills the list from the JSON
 * reply. Tapping a row writes model_id and model_name back into the same static fields. Once the
 * user confirms, it finishes the activity and passes the joined selection text on through
 * SendMessageSelectCarData.
 */
package com.valrivik.fragment;

import static com.valrivik.constant.ThisConstant.brand_id;
import static com.valrivik.constant.ThisConstant.brand_name;
import static com.valrivik.constant.ThisConstant.car_id;
import static com.valrivik.constant.ThisConstant.car_name;
import static com.valrivik.constant.ThisConstant.factory_id;
import static com.valrivik.constant.ThisConstant.factory_name;
import static com.valrivik.constant.ThisConstant.model_id;
import static com.valrivik.constant.ThisConstant.model_name;
import static com.valrivik.constant.ThisConstant.year_id;
import static com.valrivik.constant.ThisConstant.year_name;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivik.auto.R;
import com.valrivik.base.BaseFragment;
import com.valrivik.base.CustomAdapter;
import com.valrivik.init.NetDataCarType;
import com.valrivik.init.NetDataCarType.OnCarTypeNetDataListener;
import com.valrivik.init.SendMessageSelectCarData;
import com.valrivik.model.CarTypeModel;
import com.valrivik.model.CarTypeModel.result;
import com.valrivik.view.CustomDialogLogoutAlert;
import com.valrivik.view.CustomDialogLogoutAlert.OnCallbackListener;
import com.valrivik.view.CustomProgressDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 选择车型Fragment
 */
public class CarTypeFragment extends BaseFragment implements OnItemClickListener , OnCarTypeNetDataListener {

	@ViewInject(R.id.lv_type)
	private ListView lv_type;
	
	@ViewInject(R.id.tv_type)
	private TextView tv_type;
	
	/**
	 * Reads list on every getCount and getView call, so changes to list show only after
	 * notifyDataSetChanged.
	 */
	Adapter adapter;
	
	CarTypeModel typaModel;
	/**
	 * Stays null until initAdapter runs; data() and the adapter both need it created before a
	 * reply arrives.
	 */
	ArrayList<result> list = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_type, container, false);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initCon() {
		super.initCon();
		StringBuffer str = new StringBuffer();
		// Joins with single spaces, so factory "F", car "C" and year "Y" give "F C Y"; loadData
		// rebuilds the same text.
		str.append(factory_name).append(" ").append(car_name).append(" ").append(year_name);
		tv_type.setText(str.toString());
		NetDataCarType.setOnFragNetDataListener(this);
		lv_type.setOnItemClickListener(this);
	}
	
	@Override
	public void initAdapter() {
		super.initAdapter();
		list = new ArrayList<result>();
		adapter = new Adapter();
		lv_type.setAdapter(adapter);
	}
	
	@Override
	public void initData() {
		super.initData();
		carTypeData();
	}
	
	@Override
	public void loadData() {
		// Requests again and rebuilds the title, so both reflect the current static selection
		// values, which can change between calls.
		carTypeData();
		StringBuffer str = new StringBuffer();
		str.append(factory_name).append(" ").append(car_name).append(" ").append(year_name);
		tv_type.setText(str.toString());
	}
	
	/**
	 * 获取车型数据
	 */
	public void carTypeData(){
		// The dialog is dismissed in both callbacks; on success that happens only after data() has
		// filled the list.
		CustomProgressDialog.show(getActivity(), "加载中..");
		RequestParams pm = new RequestParams();
		pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
		pm.addBodyParameter("token_id", getToken());
		// Every id comes from the static selection; with the token, device and app version they
		// form the POST body.
		pm.addBodyParameter("car_id", car_id);
		pm.addBodyParameter("factory_id", factory_id);
		pm.addBodyParameter("brand_id", brand_id);
		pm.addBodyParameter("year_id", year_id);
		pm.addBodyParameter("device", getDevice());
		pm.addBodyParameter("appver", getAppNo());
		http().send(HttpMethod.POST, url(R.string.cheXin),pm, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				data(responseInfo.result);
				CustomProgressDialog.dismss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				toaButtomCustom(getResources().getString(R.string.netWorkErrors));
				CustomProgressDialog.dismss();
			}
		});
	}
	
	/**
	 * json解析
	 * @param data json对象
	 */
	public void data(final String data){
		// jsonUtils picks one of the two callbacks from the response; only onSuccess parses it
		// into CarTypeModel.
		jsonUtils(data, new JsonUtilsListener() {
			
			@Override
			public void onSuccess() {
				typaModel = gson().fromJson(data, CarTypeModel.class);
				// Clearing first makes each reply replace the rows instead of adding to them, so
				// repeated loadData calls don't duplicate models.
				list.clear();
				list.addAll(typaModel.getResult());
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(String data) {
				toaCenterCustom(data);
			}
		});
	}
	
	/**
	 * 车型适配器
	 */
	class Adapter extends CustomAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public View getView(int position, View con, ViewGroup parent) {
			ViewHodel hodel;
			// Inflates a row and caches its TextView in the tag only when no view is recycled;
			// otherwise the cached holder is reused.
			if("".equals(con) || null == con){
				hodel = new ViewHodel();
				con = getLayout().inflate(R.layout.item_selectcat_type, parent, false);
				hodel.tv_item_type = (TextView) con.findViewById(R.id.tv_item_type);
				con.setTag(hodel);
			}else{
				hodel = (ViewHodel) con.getTag();
			}
			hodel.tv_item_type.setText(list.get(position).getModel_name());
			return con;
		}
		
		class ViewHodel{
			TextView tv_item_type;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Assigning through the static imports writes ThisConstant's fields, so the chosen model
		// is seen by other code reading them.
		model_id = list.get(position).getModel_id();
		model_name = list.get(position).getModel_name();
		// Final so that the confirm callback can send the same text later.
		final StringBuffer str = new StringBuffer();
		// Brand, factory, car, year and model are joined with two spaces.
		str.append(brand_name).append("  ").append(factory_name).append("  ").append(car_name).append("  ").append(year_name).append("  ").append(model_name);
		CustomDialogLogoutAlert.showDialog(getActivity(), "已选车型", str.toString(),new OnCallbackListener() {
			
			@Override
			public void onConfrim() {
				// Confirming closes the hosting activity and then sends the text; cancel does
				// nothing, but model_id and model_name stay set.
				getActivity().finish();
				SendMessageSelectCarData.sendMessage(str.toString());
			}
			
			@Override
			public void onCancel() {
				
			}
		});
	}
}
