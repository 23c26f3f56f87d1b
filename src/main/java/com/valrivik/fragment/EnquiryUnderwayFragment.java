/*
 * Fetches the user's enquiries page by page with inquiry_flg "1" and shows them in a
 * pull-to-refresh list, with an image in place of the list when it is empty. Pull-down, load-more
 * and an outside refresh signal from OnRefreshEDUnderway all go through netData, which posts the
 * page number. The network callback or the JSON result handler in data then updates the shared
 * list, page and adapter. The page field always names the last page asked for, so failures roll it
 * back to keep later requests in step. Each row's chat button opens ChatActivity for that
 * enquiry's hxname.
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
import com.valrivik.init.OnRefreshEDUnderway;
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
 * 询价单列表
 *
 */
public class EnquiryUnderwayFragment extends BaseFragment implements XListView.IXListViewListener,
        OnRefreshEDUnderway.OnEnquiryUnderwayNetDataListener {
    @ViewInject(R.id.lv_enquiry_fragment)
    private XListView lv_enquiry_fragment;
    EnquiryModel model;
    /**
     * Holds every row loaded so far across pages; data appends to it and clears it only when page
     * is 1.
     */
    ArrayList<EnquiryModel.result> list = null;
    Adapter adapter = null;
    /**
     * Page last requested, starting at 1; onRefresh and the outside refresh reset it, onLoadMore
     * advances it, failures step it back.
     */
    int page = 1;
    @ViewInject(R.id.img_no_data)
    private ImageView img_no_data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enquiry, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void initCon() {
        super.initCon();
        // Turns on the footer load-more, which calls onLoadMore when the user scrolls to the end.
        lv_enquiry_fragment.setPullLoadEnable(true);
        lv_enquiry_fragment.setXListViewListener(this);
        // Registers for outside refresh signals, which arrive at onRefreshEnquiryUnderwayData.
        OnRefreshEDUnderway.setOnRefreshListener(this);
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // data and getView read list and adapter, so this must run before any response can arrive.
        list = new ArrayList<>();
        adapter = new Adapter();
        lv_enquiry_fragment.setAdapter(adapter);
    }

    @Override
    public void initData() {
        super.initData();
        netData(1);
    }

    public void netData(int page) {
        CustomProgressDialog.show(getActivity(), "加载中..");
        RequestParams pm = new RequestParams();
        // token_id, device and appver identify the session and client on every request.
        pm.addBodyParameter("token_id", getToken());
        pm.addBodyParameter("inquiry_flg", "1");
        pm.addBodyParameter("page", String.valueOf(page));
        pm.addBodyParameter("device", getDevice());
        pm.addBodyParameter("appver", getAppNo());
        http().send(HttpRequest.HttpMethod.POST, url(R.string.xjdList), pm, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Stops both the pull-down and the footer spinners, whichever started this load.
                onLoad();
                CustomProgressDialog.dismss();
                data(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed later page goes back, so the next load-more asks for it again.
                if (page > 1) {
                    // The check reads the page parameter and the decrement acts on the field; both
                    // carry the same number because every caller passes the field.
                    EnquiryUnderwayFragment.this.page--;
                }
                onLoad();
                CustomProgressDialog.dismss();
                toaButtomCustom(getResources().getString(R.string.netWorkErrors));
            }
        });
    }

    public void data(final String data) {
        jsonUtils(data, new JsonUtilsListener() {
            @Override
            public void onSuccess() {
                // Only reached when jsonUtils accepted the response, so the full body is parsed
                // into EnquiryModel.
                model = gson().fromJson(data, EnquiryModel.class);
                // A first-page answer replaces the list; for example, after a refresh the 30 old
                // rows are dropped before the new 10 are added.
                if (page == 1) {
                    list.clear();
                }
                list.addAll(model.getResult());
                adapter.notifyDataSetChanged();
                // After a failed first page, or a first page with no rows, the list is empty and
                // the placeholder image replaces the list view.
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
                // A rejected first page empties the list. A rejected later page rolls the counter
                // back, so the next load-more asks for the same page again.
                if (page == 1) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    page--;
                }
                // The argument is the message jsonUtils passed on, and it is shown to the user as
                // is.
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

    @Override
    public void onRefresh() {
        // Reset before the request so data clears the old rows when the answer comes.
        page = 1;
        netData(page);
    }

    @Override
    public void onLoadMore() {
        // The page counter moves forward before the request; a failed request moves it back.
        page++;
        netData(page);
    }

    public void onLoad() {
        lv_enquiry_fragment.stopRefresh();
        lv_enquiry_fragment.stopLoadMore();
    }

    class Adapter extends CustomAdapter {

        @Override
        public int getCount() {
            // Row count follows the shared list, so notifyDataSetChanged after each change is
            // enough to redraw.
            return list.size();
        }

        @Override
        public View getView(final int position, View con, ViewGroup parent) {

            ViewHodel hodel = null;
            // A new row view is inflated once and its child views are cached in the tag; recycled
            // views reuse that holder.
            if (con == null) {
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
            } else {
                hodel = (ViewHodel) con.getTag();
            }
            hodel.tv_ery_numberText.setText(list.get(position).getIcode());
            hodel.tv_ery_time.setText(list.get(position).getAddtime());
            hodel.tv_ery_carTypeName.setText(list.get(position).getModelstr());
            hodel.tv_ery_partsName.setText(list.get(position).getPname());
            // A fresh listener is bound each time, so a recycled row's button opens the chat for
            // the item it now shows, not the one it first showed.
            hodel.tv_ery_chat.setOnClickListener(new OnClick(position));
            hodel.tv_enquiryStatus.setText(list.get(position).getPiflgstr());
            hodel.re_enquiryStatus.setBackgroundColor(getResources().getColor(R.color.C2AB5F5));
            return con;
        }

        class ViewHodel {
            private TextView tv_ery_time;
            private TextView tv_ery_numberText;
            private TextView tv_ery_carTypeName;
            private TextView tv_ery_partsName;
            private TextView tv_ery_left;
            private TextView tv_ery_right;
            private TextView tv_ery_chat;
            private TextView tv_enquiryStatus;
            private RelativeLayout re_enquiryStatus;

        }

        class OnClick implements View.OnClickListener {
            int position;

            public OnClick(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tv_ery_chat) {
                    // An enquiry with no hxname has nobody to chat with, so a "support busy" toast
                    // is shown instead of opening the chat.
                    if (TextUtils.isEmpty(list.get(position).getHxname())) {
                        toaButtomCustom("客服正忙,请稍候再试");
                    } else {
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        // The chat screen receives the enquiry's hxname under the extra key
                        // "userId".
                        intent.putExtra("userId", list.get(position).getHxname());
                        startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public void onRefreshEnquiryUnderwayData() {
        // Same path as a pull-down refresh: back to page 1, replacing the whole list.
        page = 1;
        netData(page);
    }

}
