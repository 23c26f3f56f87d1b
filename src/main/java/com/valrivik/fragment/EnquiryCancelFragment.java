/*
 * Shows a paged, pull-to-refresh list of enquiries fetched with inquiry_flg "3" from the xjdList
 * endpoint; each row shows a cancel reason and offers a chat button. Pull-down, load-more and the
 * OnRefreshEDCancel callback all call netData, whose body goes through data() into the list that
 * the inner Adapter renders. The field page is shared by the request's failure handler and data():
 * load-more raises it first, and a failed request or error response lowers it again. onCreateView
 * must inject the views, and initAdapter must create list and adapter, before any response is
 * handled.
 */
package com.valrivik.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.valrivik.init.OnRefreshEDCancel;
import com.valrivik.model.EnquiryModel;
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
 * 已取消
 */
public class EnquiryCancelFragment extends BaseFragment implements
		XListView.IXListViewListener,
		OnRefreshEDCancel.OnEnquiryCancleNetDataListener {

	@ViewInject(R.id.lv_enquiry_fragment)
	private XListView lv_enquiry_fragment;
	EnquiryModel model;
	@ViewInject(R.id.img_no_data)
	private ImageView img_no_data;
	/**
	 * Null until initAdapter creates it; getCount and data() both depend on it.
	 */
	ArrayList<EnquiryModel.result> list = null;
	Adapter adapter = null;
	/**
	 * Page of the response being handled; 1 means replace, higher means append.
	 */
	int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_enquiry, container,
				false);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initCon() {
		super.initCon();
		lv_enquiry_fragment.setPullLoadEnable(true);
		lv_enquiry_fragment.setXListViewListener(this);
		// Lets other code reload this tab through onRefreshEnquiryCancleData.
		OnRefreshEDCancel.setOnRefreshListener(this);
	}

	@Override
	public void initAdapter() {
		super.initAdapter();
		list = new ArrayList<EnquiryModel.result>();
		adapter = new Adapter();
		lv_enquiry_fragment.setAdapter(adapter);
	}

	@Override
	public void initData() {
		super.initData();
		netData(1);
	}

	/**
	 * 已取消
	 */
	public void netData(int page) {
		CustomProgressDialog.show(getActivity(), "加载中..");
		RequestParams pm = new RequestParams();
		pm.addBodyParameter("token_id", getToken());
		// Same request shape as the quoted tab apart from inquiry_flg "3".
		pm.addBodyParameter("inquiry_flg", "3");
		pm.addBodyParameter("page", String.valueOf(page));
		pm.addBodyParameter("device", getDevice());
		pm.addBodyParameter("appver", getAppNo());
		http().send(HttpRequest.HttpMethod.POST, url(R.string.xjdList), pm,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Spinners stop before parsing, so they end whether the body holds rows or
						// an error.
						onLoad();
						CustomProgressDialog.dismss();
						data(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed later page goes back, so the next load-more asks for it again.
						if (page > 1) {
							// The shadowing parameter decides and the field is corrected: a
							// load-more from 3 sets the field to 4, the request for 4 fails, and
							// the field is back at 3.
							EnquiryCancelFragment.this.page--;
						}
						onLoad();
						CustomProgressDialog.dismss();
						toaButtomCustom(getResources().getString(
								R.string.netWorkErrors));
					}
				});
	}

	public void data(final String data) {
		jsonUtils(data, new JsonUtilsListener() {

			@Override
			public void onSuccess() {
				model = gson().fromJson(data, EnquiryModel.class);
				// Page 1 replaces the rows and later pages append: 10 rows, then 5 more, gives 15.
				if (page == 1) {
					list.clear();
				}
				list.addAll(model.getResult());
				adapter.notifyDataSetChanged();
				if (list.size() == 0) {
					img_no_data.setVisibility(View.VISIBLE);
					lv_enquiry_fragment.setVisibility(View.GONE);
				} else {
					img_no_data.setVisibility(View.GONE);
					lv_enquiry_fragment.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(String data) {
				// An error on page 1 clears stale rows; on a later page the rows stay and page
				// steps back so the next load-more retries it.
				if (page == 1) {
					list.clear();
					adapter.notifyDataSetChanged();
				} else {
					page--;
				}
				toaButtomCustom(data);
				// The no-data image and the list are toggled as a pair whatever the outcome.
				if (list.size() == 0) {
					img_no_data.setVisibility(View.VISIBLE);
					lv_enquiry_fragment.setVisibility(View.GONE);
				} else {
					img_no_data.setVisibility(View.GONE);
					lv_enquiry_fragment.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// Resets the field so data() clears before adding.
		page = 1;
		netData(page);
	}

	@Override
	public void onLoadMore() {
		// The page counter moves forward before the request; a failed request moves it back.
		page++;
		netData(page);
	}

	/**
	 * Both spinners are stopped because which gesture started the request isn't tracked.
	 */
	public void onLoad() {
		lv_enquiry_fragment.stopRefresh();
		lv_enquiry_fragment.stopLoadMore();
	}

	@Override
	public void onRefreshEnquiryCancleData() {
		// External refresh matches pull-down: page 1 and a full replace.
		page = 1;
		netData(page);
	}

	/**
	 * Reads list directly, so changes to list need notifyDataSetChanged, which data() calls.
	 */
	class Adapter extends CustomAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public View getView(final int position, View con, ViewGroup parent) {
			ViewHodel hodel;
			// New rows are inflated with their children cached in a ViewHodel tag; recycled rows
			// reuse that holder.
			if (con == null) {
				hodel = new ViewHodel();
				con = getLayout().inflate(R.layout.item_enquiry, parent, false);
				hodel.tv_ery_numberText = (TextView) con
						.findViewById(R.id.tv_ery_numberText);
				hodel.tv_ery_time = (TextView) con
						.findViewById(R.id.tv_ery_time);
				hodel.tv_ery_carTypeName = (TextView) con
						.findViewById(R.id.tv_ery_carTypeName);
				hodel.tv_ery_partsName = (TextView) con
						.findViewById(R.id.tv_ery_partsName);
				hodel.tv_ery_left = (TextView) con
						.findViewById(R.id.tv_ery_left);
				hodel.tv_ery_right = (TextView) con
						.findViewById(R.id.tv_ery_right);
				hodel.tv_ery_chat = (TextView) con
						.findViewById(R.id.tv_ery_chat);
				hodel.tv_enquiryStatus = (TextView) con
						.findViewById(R.id.tv_enquiryStatus);
				hodel.re_enquiryStatus = (RelativeLayout) con
						.findViewById(R.id.re_enquiryStatus);
				con.setTag(hodel);
			} else {
				hodel = (ViewHodel) con.getTag();
			}
			hodel.tv_ery_numberText.setText(list.get(position).getIcode());
			hodel.tv_ery_time.setText(list.get(position).getAddtime());
			hodel.tv_ery_carTypeName.setText(list.get(position).getModelstr());
			hodel.tv_ery_partsName.setText(list.get(position).getPname());
			// The left text carries the cancel reason in grey, and the status label shows
			// getPiflgstr on a grey strip.
			hodel.tv_ery_left.setText(list.get(position).getCancelreason());
			hodel.tv_ery_left.setTextColor(getResources().getColor(
					R.color.C999999));
			// Only the chat button gets a listener, rebound on every call so a recycled row uses
			// its current position.
			hodel.tv_ery_chat.setOnClickListener(new OnClick(position));
			hodel.tv_enquiryStatus.setText(list.get(position).getPiflgstr());
			hodel.re_enquiryStatus
					.setBackgroundColor(getResources().getColor(R.color.CCCCCCC));
			return con;
		}

		class OnClick implements View.OnClickListener {

			int position;

			public OnClick(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// Only chat clicks are handled; any other view id does nothing.
				if (v.getId() == R.id.tv_ery_chat) {
					// An empty chat id shows a busy notice instead of opening ChatActivity.
					if (TextUtils.isEmpty(list.get(position).getHxname())) {
						toaButtomCustom("客服正忙,请稍候再试");
					} else {
						Intent intent = new Intent(getActivity(),
								ChatActivity.class);
						intent.putExtra("userId", list.get(position)
								.getHxname());
						startActivity(intent);
					}
				}
			}

		}

		class ViewHodel {
			TextView tv_ery_numberText, tv_ery_time, tv_ery_carTypeName,
					tv_ery_partsName, tv_ery_left, tv_ery_right, tv_ery_chat,
					tv_enquiryStatus;
			RelativeLayout re_enquiryStatus;
		}

	}

}
