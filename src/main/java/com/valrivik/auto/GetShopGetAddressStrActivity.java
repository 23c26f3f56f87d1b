/*
 * Lets the user pick a province, then a city, then a county from server lists shown in one
 * ListView, and hands the picks back to the caller. initData loads the provinces. Each tap stores
 * that row's id and name for the current level and requests the children of that area, and
 * dataGetProvince parses every successful reply by swapping the rows of the shared areaList in
 * place. When jsonUtils reports a reply as a failure, the picker returns the stored ids and names
 * with result code 22222 and finishes. The level counter, the six picked fields and areaList are
 * shared between the click handler and the network callbacks.
 */
package com.valrivik.auto;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivik.base.BaseActivity;
import com.valrivik.base.CustomAdapter;
import com.valrivik.model.GetProvinceModel;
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

/**
 * 逐级选择省、市、区的界面
 * **/

public class GetShopGetAddressStrActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	//标题
	@ViewInject(R.id.tv_app_title)
	private TextView tv_app_title;
	//返回按钮
	@ViewInject(R.id.img_back)
	private ImageView img_back;
	
	@ViewInject(R.id.lv_getAddressStr)
	private ListView lv_getAddressStr;
	
	/**
	 * The adapter reads areaList directly, so the list must be mutated in place, never
	 * replaced.
	 */
	Adapter ada=null;
	
	/**
	 * Holds the last parsed reply; only its result list is used, and it is copied into areaList.
	 */
	GetProvinceModel areaModel;
	
	ArrayList<GetProvinceModel.result> areaList=null;
	
	/**
	 * The selection level is 1 for province, 2 for city, and 3 for county. It advances on each
	 * click before the next level is requested, and goes back when that request fails.
	 */
	int level=1;
	
	/**
	 * Each stays null until its level is tapped, and any still null is returned as a null extra.
	 * For example, finishing right after a city tap sends county_id and county_name as null.
	 */
	String province_id=null;
	String province_name=null;
	String city_id=null;
	String city_name=null;
	String county_id=null;
	String county_name=null;
	
	
	@Override
	public void initCon() {
		super.initCon();
		setContentView(R.layout.activity_get_address);
		ViewUtils.inject(this);	
		tv_app_title.setText(getResources().getString(R.string.selectAddress));
		areaList=new ArrayList<GetProvinceModel.result>();
	}
	
	@Override
	public void initView() {
		super.initView();
		lv_getAddressStr.setOnItemClickListener(this);
	}
	
	@Override
	public void initAdapter() {
		super.initAdapter();
		lv_getAddressStr.setOnItemClickListener(this);
		ada=new Adapter();
		lv_getAddressStr.setAdapter(ada);
	}
	
	@Override
	public void initData() {
		super.initData();
		// The first request loads provinces while level is still 1, so the first tap is read as a
		// province.
		httpGetProvince();
	}
	
	
	@OnClick(R.id.img_back)
	public void onClickBack(View V){
		finish();
	}
	
	
	//重写onItemClick方法
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The position indexes into areaList, which holds whichever level was loaded last.
		if(level==1){
			//点击第一个，那么请求省ID，省名
			 province_id=areaList.get(position).getAreaid();
			 province_name=areaList.get(position).getAreaname();
			 
			 level=2;
			 httpGetArea(areaList.get(position).getAreaid());//点击省那么地址数组都被复制改变了
		}else if(level==2){
			//点击城市那么传递：市ID。市名以及省ID跟省名
			city_id=areaList.get(position).getAreaid();
			city_name=areaList.get(position).getAreaname();
			
			level=3;
			httpGetArea(areaList.get(position).getAreaid());
		}else if(level==3){
			//那么第三次点击就是点击了区，就要传递区ID，区名
			county_id=areaList.get(position).getAreaid();
			county_name=areaList.get(position).getAreaname();
			
			// A county tap still requests that county's children and leaves level at 3. The picker
			// returns only when a reply ends in dataGetProvince's failure branch; any rows that
			// come back are shown, and a further tap replaces the county pick.
			httpGetArea(areaList.get(position).getAreaid());
			
		}
	}
	
	
	//获取省份数据信息
	public void httpGetProvince(){
		CustomProgressDialog.show(this, "加载中..");
		RequestParams pm=new RequestParams();
		pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
		pm.addBodyParameter("token_id", getToken());
		pm.addBodyParameter("device", getDevice());
		pm.addBodyParameter("appver", getAppNo());
		// Provinces need no areaid, but the reply goes through the same parser as the deeper
		// levels.
		http().send(HttpRequest.HttpMethod.POST, url(R.string.httpGetProvince), pm, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CustomProgressDialog.dismss();
				dataGetProvince(responseInfo.result);
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				toaButtomCustom(getResources().getString(R.string.netWorkErrors));
				CustomProgressDialog.dismss();
			}
		});
	}
	
	
	//解析省份数据；没有下一级数据时把选择结果返回
	public void dataGetProvince(String data){
		
		jsonUtils(data, new JsonUtilsListener() {
			
			@Override
			public void onSuccess() {
				// The listener's onSuccess takes no arguments, so this parses the outer data
				// parameter, the same raw string jsonUtils just checked.
				areaModel=gson().fromJson(data, GetProvinceModel.class);//获得省、市、区数据Model
				// Old rows are removed before the new level is added, so the list never mixes
				// levels; notifyDataSetChanged then makes the ListView redraw from it.
				areaList.clear();
				areaList.addAll(areaModel.getResult());
				ada.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(String data) {
				// Any reply jsonUtils treats as a failure ends the picker here, even the one for
				// the province list, in which case all six extras are null.
				Intent intent=new Intent();
				intent.putExtra("province_id", province_id);//传递过去省ID
				intent.putExtra("province_name", province_name);//传递过去的省名
				intent.putExtra("city_id", city_id);//传递过去的市ID
				intent.putExtra("city_name", city_name);//传递过去的市名
				intent.putExtra("county_id", county_id);//传递过去的区ID
				intent.putExtra("county_name", county_name);//传递过去的区名
				
				setResult(22222, intent);//22222为返回标识，intent中存放选择结果
				finish();
			}
		});
		
		
	}
	
	
	
	//获取其他地址信息
	public void httpGetArea(String areaid){
		CustomProgressDialog.show(this, "加载中..");
		RequestParams pm=new RequestParams();
		pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
		pm.addBodyParameter("token_id", getToken());
		pm.addBodyParameter("device", getDevice());
		pm.addBodyParameter("appver", getAppNo());
		pm.addBodyParameter("areaid", areaid);
		http().send(HttpRequest.HttpMethod.POST, url(R.string.httpGetArea), pm, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CustomProgressDialog.dismss();
				// Child levels reuse dataGetProvince, so a city or county list replaces the rows
				// the same way the province list did.
				dataGetProvince(responseInfo.result);
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On a network error the level counter goes back to the list still shown (a county
				// tap never advanced it), so the next click is read as the same level again.
				if (level > 1 && county_id == null) {
					level--;
				}
				toaButtomCustom(getResources().getString(R.string.netWorkErrors));
				CustomProgressDialog.dismss();
			}
		});
	}
	
	
	
	class Adapter extends CustomAdapter{

		@Override
		public int getCount() {
			// The row count follows areaList, so after notifyDataSetChanged the list grows or
			// shrinks with each level.
			return areaList.size();
		}
		
		@Override
		public View getView(int position, View con, ViewGroup parent) {
			// A recycled row carries its ViewHodel in its tag, so findViewById runs only when a
			// row is first inflated.
			ViewHodel hodel=null;
			if(con==null){
				hodel=new ViewHodel();
				con=getLayout().inflate(R.layout.item_get_address_string,parent, false);
				hodel.tv_addressStr=(TextView) con.findViewById(R.id.tv_addressStr);
				con.setTag(hodel);
			}else{
				hodel=(ViewHodel) con.getTag();
			}
			
			// The text is set on every call because a recycled row still shows the name of the
			// area it displayed before.
			hodel.tv_addressStr.setText(areaList.get(position).getAreaname());
			
			return con;
		}
		
		class ViewHodel{
			TextView tv_addressStr;
		}
		
	}

}
