/*
 * Shows a paged, pull-to-refresh list of enquiries fetched with inquiry_flg "2" from the xjdList
 * endpoint, and lets each row add its part to the shop cart or open a chat. Pull-down, load-more
 * and the external refresh callback all go through netData, whose response passes through data()
 * into the shared list that the inner Adapter renders. The field page is the state shared by the
 * request's failure handler and data(): load-more advances it before the request, and a failed
 * request or error response moves it back. The views must be injected in onCreateView, and list
 * and adapter created in initAdapter, before any response is handled, since data() writes to all
 * of them.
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
import com.valrivik.init.OnRefreshAlreadyOfferActivity;
import com.valrivik.init.OnRefreshEDAleadyOffer;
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
 * 已报价
 */
public class EnquiryAlreadyOfferFragment extends BaseFragment implements
		XListView.IXListViewListener,
		OnRefreshEDAleadyOffer.OnEnquiryAleadyOfferNetDataListener {

	@ViewInject(R.id.lv_enquiry_fragment)
	private XListView lv_enquiry_fragment;
	/**
	 * Last parsed response, overwritten on each successful load.
	 */
	EnquiryModel model;
	/**
	 * Rows gathered across pages; null until initAdapter creates it, so getCount and data() depend
	 * on that having run.
	 */
	ArrayList<EnquiryModel.result> list = null;
	Adapter adapter = null;
	@ViewInject(R.id.img_no_data)
	private ImageView img_no_data;
	/**
	 * Page the next response belongs to; data() reads it to choose between replacing the rows (1)
	 * and appending (higher).
	 */
	int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_enquiry, container,
				false);
		// Binds the @ViewInject fields to views in this layout; without it lv_enquiry_fragment and
		// img_no_data stay null and initCon would throw.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initCon() {
		super.initCon();
		// Enables the load-more footer so reaching the end of the list calls onLoadMore.
		lv_enquiry_fragment.setPullLoadEnable(true);
		lv_enquiry_fragment.setXListViewListener(this);
		// Registers this fragment with the static notifier so other code can reach
		// onRefreshEnquiryAleadyOfferData and reload page 1.
		OnRefreshEDAleadyOffer.setOnRefreshListener(this);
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
		// The first load asks for page 1, matching the field's initial value, so data() replaces
		// rather than appends.
		netData(1);
	}

	@Override
	public void onRefresh() {
		// Resetting the field, not just passing 1, is what makes data() clear old rows instead of
		// appending to them.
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
	 * Stops both the pull-down and footer spinners, because either gesture may have started the
	 * request.
	 */
	public void onLoad() {
		lv_enquiry_fragment.stopRefresh();
		lv_enquiry_fragment.stopLoadMore();
	}

	/**
	 * 已报价
	 */
	public void netData(int page) {
		CustomProgressDialog.show(getActivity(), "加载中..");
		RequestParams pm = new RequestParams();
		// Session token, device and app version go with every request; inquiry_flg "2" selects
		// this tab's slice of the same xjdList endpoint that the cancelled tab queries with "3".
		pm.addBodyParameter("token_id", getToken());
		pm.addBodyParameter("inquiry_flg", "2");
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
							// The check reads the requested page parameter while the decrement
							// targets the field it shadows: a load-more from 1 sets the field to
							// 2, the request for 2 fails, and the field returns to 1.
							EnquiryAlreadyOfferFragment.this.page--;
						}
						onLoad();
						CustomProgressDialog.dismss();
						toaButtomCustom(getResources().getString(
								R.string.netWorkErrors));
					}
				});
	}

	public void data(final String data) {
		// jsonUtils picks the branch; onFailure receives a message string that is shown as a
		// toast.
		jsonUtils(data, new JsonUtilsListener() {

			@Override
			public void onSuccess() {
				model = gson().fromJson(data, EnquiryModel.class);
				// Page 1 replaces and later pages append: page 1 with 10 rows, then page 2 with 10
				// rows, leaves 20 rows.
				if (page == 1) {
					list.clear();
				}
				list.addAll(model.getResult());
				adapter.notifyDataSetChanged();
				// An empty list swaps the list view for the no-data image and a non-empty one
				// swaps back, so both views are set every time.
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
				// A failed page 1 empties the list so stale rows don't stay; a failed later page
				// keeps its rows and rolls page back so the next load-more retries that page.
				if (page == 1) {
					list.clear();
					adapter.notifyDataSetChanged();
				} else {
					page--;
				}
				toaButtomCustom(data);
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

	public void addShopCartData(String part_id) {
		CustomProgressDialog.show(getActivity(), "加载中..");
		RequestParams pm = new RequestParams();
		pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
		pm.addBodyParameter("token_id", getToken());
		pm.addBodyParameter("device", getDevice());
		pm.addBodyParameter("appver", getAppNo());
		// part_id is the row's getPid value, sent when the row's right-hand button is tapped.
		pm.addBodyParameter("part_id", part_id);
		http().send(HttpRequest.HttpMethod.POST, url(R.string.addShopCart), pm,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CustomProgressDialog.dismss();
						addShopCart(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgressDialog.dismss();
						toaButtomCustom(getResources().getString(
								R.string.netWorkErrors));
					}
				});
	}

	public void addShopCart(String data) {
		jsonUtils(data, new JsonUtilsListener() {

			@Override
			public void onSuccess() {
				toaButtomCustom("添加成功");
				// Only a successful add notifies the static refresh hook; a failure just shows the
				// returned message.
				OnRefreshAlreadyOfferActivity.refresh();
			}

			@Override
			public void onFailure(String data) {
				toaButtomCustom(data);
			}
		});
	}

	/**
	 * Renders list directly, so every change to list must be followed by notifyDataSetChanged, as
	 * data() does.
	 */
	class Adapter extends CustomAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public View getView(final int position, View con, ViewGroup parent) {
			ViewHodel hodel;
			// A new row is inflated and its children cached in a ViewHodel stored as the tag; a
			// recycled row reads the holder back instead of looking the views up again.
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
			// tv_ery_left shows getPiflgstr passed through the inherited price helper.
			hodel.tv_ery_left.setText(price(list.get(position).getPiflgstr()));

			// Status text and colour are the same for every row in this tab.
			hodel.tv_enquiryStatus.setText("已报价");
			hodel.re_enquiryStatus
					.setBackgroundColor(getResources().getColor(R.color.CFFA827));
			hodel.tv_ery_right.setVisibility(View.VISIBLE);
			// Listeners are replaced on every bind so a recycled row acts on its current position,
			// not the one it was first built for.
			hodel.tv_ery_right.setOnClickListener(new OnClick(position));
			hodel.tv_ery_chat.setOnClickListener(new OnClick(position));
			return con;
		}

		/**
		 * Carries the row position so one class serves both buttons; onClick branches on the
		 * clicked view's id.
		 */
		class OnClick implements View.OnClickListener {

			int position;

			public OnClick(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.tv_ery_right) {
					addShopCartData(list.get(position).getPid());
				} else if (v.getId() == R.id.tv_ery_chat) {
					// An empty chat id keeps the user here with a busy notice instead of opening a
					// chat with no peer.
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

	@Override
	public void onRefreshEnquiryAleadyOfferData() {
		// External refresh behaves like pull-down: back to page 1 so data() replaces the rows.
		page = 1;
		netData(page);
	}

}
