/*
 * Shows a paged list of enquiries, fetched by POST with inquiry_flg 0, using XListView
 * pull-to-refresh and load-more. The field page tracks the page last asked for: refresh and
 * OnRefreshEDAll callbacks reset it to 1, load-more increments it, and failures step it back.
 * data() replaces the list for page 1 and appends for later pages, then toggles an empty-state
 * image. Each row is styled by its piflg status and has a chat link. Quoted rows also get an
 * add-to-cart button, whose request ends in a refresh signal to OnRefreshAlreadyOfferActivity.
 */
package com.valrivik.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrivik.auto.R;
import com.valrivik.base.BaseFragment;
import com.valrivik.base.CustomAdapter;
import com.valrivik.init.OnRefreshAlreadyOfferActivity;
import com.valrivik.init.OnRefreshEDAll;
import com.valrivik.init.OnRefreshEDAll.OnEnquiryNetAllDataListener;
import com.valrivik.model.EnquiryModel;
import com.valrivik.model.EnquiryModel.result;
import com.valrivik.view.CustomProgressDialog;
import com.valrivik.xlistview.XListView;
import com.valrivik.xlistview.XListView.IXListViewListener;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 所有Fragment
 */
public class EnquiryAllFragment extends BaseFragment implements IXListViewListener , OnEnquiryNetAllDataListener {

	@ViewInject(R.id.lv_enquiry_fragment)
	private XListView lv_enquiry_fragment;
	
	@ViewInject(R.id.img_no_data)
	private ImageView img_no_data;
	
	EnquiryModel model;
	ArrayList<result> list = null;
	Adapter adapter = null;
	
	/**
	 * Starts at 1 so initData loads the first page; data() reads this field to choose between
	 * replacing and appending.
	 */
	int page = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_enquiry, container, false);
		ViewUtils.inject(this, view);
		return view;
	}
	
	@Override
	public void initCon() {
		super.initCon();
		lv_enquiry_fragment.setPullLoadEnable(true);
		lv_enquiry_fragment.setXListViewListener(this);
		OnRefreshEDAll.setOnRefreshListener(this);
	}
	
	@Override
	public void initAdapter() {
		super.initAdapter();
		list = new ArrayList<result>();
		adapter = new Adapter();
		lv_enquiry_fragment.setAdapter(adapter);
	}
	
	@Override
	public void initData() {
		super.initData();
		netData(page);
	}

	/**
	 * 获取网络数据
	 * @param page 页数
	 */
	public void netData(int page){
		CustomProgressDialog.show(getActivity(), "加载中..");
		RequestParams pm = new RequestParams();
		pm.addBodyParameter("token_id", getToken());
		pm.addBodyParameter("inquiry_flg", "0");
		pm.addBodyParameter("page", String.valueOf(page));
		pm.addBodyParameter("device", getDevice());
		pm.addBodyParameter("appver", getAppNo());
		http().send(HttpMethod.POST, url(R.string.xjdList), pm, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The refresh and load-more indicators stop before parsing, whatever the reply
				// holds.
				onLoad();
				CustomProgressDialog.dismss();
				data(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed later page goes back, so the next load-more asks for it again.
				if (page > 1) {
					// The page > 1 check reads the method parameter, which shadows the field, so
					// the decrement needs EnquiryAllFragment.this; a failed page 3 leaves the
					// field at 2.
					EnquiryAllFragment.this.page--;
				}
				onLoad();
				CustomProgressDialog.dismss();
				toaButtomCustom(getResources().getString(R.string.netWorkErrors));
			}
		});
	}
	
	/**
	 * 解析json
	 * @param data json对象
	 */
	public void data(final String data){
		jsonUtils(data, new JsonUtilsListener() {
	
					@Override
					public void onSuccess() {
						model = gson().fromJson(data, EnquiryModel.class);
						// Page 1 replaces the rows, later pages append: a first page of 10 and a
						// second page of 10 give 20 rows.
						if(page == 1){
							list.clear();
						}
						list.addAll(model.getResult());
						adapter.notifyDataSetChanged();
						// The empty image takes the list's place only when no rows remain after
						// merging.
						if(list.size() == 0){
							img_no_data.setVisibility(View.VISIBLE);
							lv_enquiry_fragment.setVisibility(View.GONE);
						}else{
							img_no_data.setVisibility(View.GONE);
							lv_enquiry_fragment.setVisibility(View.VISIBLE);
						}
					}
					
					@Override
					public void onFailure(String data) {
						// A rejected first page empties the list; a rejected later page keeps the
						// rows already shown and steps page back, so a failing page 2 returns it
						// to 1.
						if(page == 1){
							list.clear();
							adapter.notifyDataSetChanged();
						} else {
							page--;
						}
						toaButtomCustom(data);
						if(list.size() == 0){
							img_no_data.setVisibility(View.VISIBLE);
							lv_enquiry_fragment.setVisibility(View.GONE);
						}else{
							img_no_data.setVisibility(View.GONE);
							lv_enquiry_fragment.setVisibility(View.VISIBLE);
						}
					}
				});
	}
	
	@Override
	public void onRefresh() {
		// Resetting to 1 makes data() drop the old rows when the reply arrives.
		page = 1;
		netData(page);
	}

	@Override
	public void onLoadMore() {
		// Advances before the request; both failure paths undo this step.
		page = page+1;
		netData(page);
	}

	/**
	 * 停止刷新与加载
	 */
	public void onLoad(){
		// Called from both network callbacks, so neither indicator keeps running after a reply or
		// an error.
		lv_enquiry_fragment.stopRefresh();
		lv_enquiry_fragment.stopLoadMore();
	}
	
	/**
	 * 添加到购物车
	 */
	public void addShopCartData(String part_id){
		CustomProgressDialog.show(getActivity(), "加载中..");
		RequestParams pm = new RequestParams();
		pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
		pm.addBodyParameter("token_id", getToken());
		pm.addBodyParameter("device", getDevice());
		pm.addBodyParameter("appver", getAppNo());
		// The part id is sent along with the token, device and app version fields used by the
		// other requests.
		pm.addBodyParameter("part_id", part_id);
		http().send(HttpMethod.POST, url(R.string.addShopCart),pm, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CustomProgressDialog.dismss();
				addShopCart(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				CustomProgressDialog.dismss();
				toaButtomCustom(getResources().getString(R.string.netWorkErrors));
			}
		});
	}
	
	/**
	 * 解析json
	 * @param data json对象
	 */
	public void addShopCart(final String data){
		jsonUtils(data, new JsonUtilsListener() {
	
					@Override
					public void onSuccess() {
						toaButtomCustom("添加成功");
						// Signals OnRefreshAlreadyOfferActivity to refresh, then queues message
						// 11, which shows the same success toast again after 1000 ms.
						OnRefreshAlreadyOfferActivity.refresh();
						handler.sendEmptyMessageDelayed(11, 1000);
					}
					
					@Override
					public void onFailure(String data) {
						toaButtomCustom(data);
					}
				});
	}
	
	/**
	 * 配件需求适配器
	 */
	class Adapter extends CustomAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public View getView(int position, View con, ViewGroup parent) {
			ViewHodel hodel;
			// A holder is created and tagged only for a new row; recycled rows reuse the cached
			// views.
			if("".equals(con) || null == con){
				hodel = new ViewHodel();
				con = getLayout().inflate(R.layout.item_enquiry, parent, false);
				hodel.tv_ery_numberText = (TextView) con.findViewById(R.id.tv_ery_numberText);
				hodel.tv_ery_time = (TextView) con.findViewById(R.id.tv_ery_time);
				hodel.tv_ery_carTypeName = (TextView) con.findViewById(R.id.tv_ery_carTypeName);
				hodel.tv_ery_partsName = (TextView) con.findViewById(R.id.tv_ery_partsName);
				hodel.tv_ery_left = (TextView) con.findViewById(R.id.tv_ery_left);
				hodel.tv_ery_right = (TextView) con.findViewById(R.id.tv_ery_right);
				hodel.tv_ery_chat = (TextView) con.findViewById(R.id.tv_ery_chat);
				hodel.tv_enquiryStatus = (TextView) con.findViewById(R.id.tv_enquiryStatus);
				hodel.re_enquiryStatus = (RelativeLayout) con.findViewById(R.id.re_enquiryStatus);
				con.setTag(hodel);
			}else{
				hodel = (ViewHodel) con.getTag();
			}
			hodel.tv_ery_numberText.setText(list.get(position).getIcode());
			hodel.tv_ery_time.setText(list.get(position).getAddtime());
			hodel.tv_ery_carTypeName.setText(list.get(position).getModelstr());
			hodel.tv_ery_partsName.setText(list.get(position).getPname());
			// A new OnClick carries this row's position and replaces any listener left by the
			// view's previous row.
			hodel.tv_ery_chat.setOnClickListener(new OnClick(position));
			// piflg picks the style: 1 hides the cart button and shows piflgstr as the status, 2
			// shows the cart button with price(piflgstr), and 3 shows the cancel reason. Because
			// rows are recycled, any other value keeps what the reused view last displayed.
			if(list.get(position).getPiflg().equals("1")){
				hodel.tv_ery_right.setVisibility(View.GONE);
				hodel.tv_ery_left.setText("");
				hodel.tv_enquiryStatus.setText(list.get(position).getPiflgstr());
				hodel.re_enquiryStatus.setBackgroundColor(getResources().getColor(R.color.C2AB5F5));
			}
			else if(list.get(position).getPiflg().equals("2")){
				hodel.tv_ery_right.setVisibility(View.VISIBLE);
				hodel.tv_ery_right.setOnClickListener(new OnClick(position));
				hodel.tv_ery_left.setText(price(list.get(position).getPiflgstr()));
				hodel.tv_ery_left.setTextColor(getResources().getColor(R.color.CC22414));
				hodel.tv_enquiryStatus.setText("已报价");
				hodel.re_enquiryStatus.setBackgroundColor(getResources().getColor(R.color.CFFA827));
			}
			else if(list.get(position).getPiflg().equals("3")){
				hodel.tv_ery_right.setVisibility(View.GONE);
				hodel.tv_ery_left.setText(list.get(position).getCancelreason());
				hodel.tv_ery_left.setTextColor(getResources().getColor(R.color.C999999));
				hodel.tv_enquiryStatus.setText(list.get(position).getPiflgstr());
				hodel.re_enquiryStatus.setBackgroundColor(getResources().getColor(R.color.CCCCCCC));
			}
			return con;
		}
		
		class ViewHodel{
			TextView tv_ery_carTypeName,tv_ery_partsName,tv_ery_left,tv_ery_right,tv_ery_numberText,tv_ery_time,tv_ery_chat,tv_enquiryStatus;
			RelativeLayout re_enquiryStatus;
		}
		
		class OnClick implements View.OnClickListener{

			int position;
			public OnClick(int position) {
				this.position = position;
			}
			@Override
			public void onClick(View v) {
				// One class serves both buttons, told apart by view id. The cart button adds the
				// row's pid; the chat button opens ChatActivity with hxname as userId, or shows a
				// toast when hxname is empty.
				if(v.getId() == R.id.tv_ery_right){
					addShopCartData(list.get(position).getPid());
				}else if(v.getId() == R.id.tv_ery_chat){
					if(TextUtils.isEmpty(list.get(position).getHxname())){
						toaButtomCustom("客服正忙,请稍候再试");
					}else{
						Intent intent = new Intent(getActivity(), ChatActivity.class);
						intent.putExtra("userId", list.get(position).getHxname());
						startActivity(intent);
					}
				}
			}
			
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 11){
				toaButtomCustom("添加成功");
			}
		}
	};

	@Override
	public void onRefreshEnquiryAllData() {
		// Reached through the OnRefreshEDAll registration in initCon; it reloads from page 1 just
		// like a pull-to-refresh.
		page = 1;
		netData(page);
	}
}
