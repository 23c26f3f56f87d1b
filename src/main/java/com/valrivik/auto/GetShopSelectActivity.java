/*
 * Shows the user's addresses for picking one. The request asks with `topdefault` set, and the
 * first entry returned goes into a separate top view while the rest fill the list. Tapping the top
 * view or a row returns that entry's name, phone and address with result code 10001 and closes the
 * screen. The manage button opens the management screen and closes this one, and the list is
 * fetched again in `onRestart`.
 */
package com.valrivik.auto;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivik.app.ThisApplication;
import com.valrivik.base.BaseActivity;
import com.valrivik.base.CustomAdapter;
import com.valrivik.model.UserAddressListModel;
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

public class GetShopSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.img_back)
    private ImageView img_back;
    @ViewInject(R.id.lv_address_details)
    private ListView lv_address_details;
    @ViewInject(R.id.tv_app_title)
    private TextView tv_app_title;
    @ViewInject(R.id.tv_app_right)
    private TextView tv_app_right;
    @ViewInject(R.id.ll_sgsp_topView)
    private LinearLayout ll_sgsp_topView;
    @ViewInject(R.id.tv_sgsp_first_name)
    private TextView tv_sgsp_first_name;
    @ViewInject(R.id.tv_sgsp_first_phone)
    private TextView tv_sgsp_first_phone;
    @ViewInject(R.id.tv_sgsp_first_address)
    private TextView tv_sgsp_first_address;
    Adapter ada = null;
    /**
     * Holds the returned addresses minus the first, so adapter positions and `onItemClick`
     * positions index it directly.
     */
    ArrayList<UserAddressListModel.result> list = null;
    UserAddressListModel addressListModel;

    @Override
    public void initCon() {
        super.initCon();
        setContentView(R.layout.activity_check_select_getshop_address);
        ViewUtils.inject(this);
        ThisApplication.getInstance().addActivity(this);
    }

    @Override
    public void initView() {
        super.initView();
        lv_address_details.setOnItemClickListener(this);
        tv_app_title.setText(getResources().getString(R.string.selectGetShopAddress));
        tv_app_right.setText(getResources().getString(R.string.manager));
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        list = new ArrayList<UserAddressListModel.result>();
        ada = new Adapter();
        lv_address_details.setAdapter(ada);
    }
    @Override
    public void initData() {
        super.initData();
        getAddressData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getAddressData();
    }

    @OnClick(R.id.img_back)
    public void onClickBack(View v) {
        finish();
    }
    //管理
    @OnClick(R.id.tv_app_right)
    public void onClickRight(View v) {
        startActivity(new Intent(GetShopSelectActivity.this, GetShopManageAddressActivity.class));
        // This screen closes without setting a result after opening the management screen.
        finish();
    }

    //获取地址
    public void getAddressData() {
        CustomProgressDialog.show(GetShopSelectActivity.this, "加载中..");
        RequestParams pm = new RequestParams();
        pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
        pm.addBodyParameter("token_id", getToken());
        pm.addBodyParameter("device", getDevice());
        pm.addBodyParameter("appver", getAppNo());
        // The extra `topdefault` parameter is sent only here. The code puts whatever entry comes
        // first into the top view.
        pm.addBodyParameter("topdefault","1");
        http().send(HttpRequest.HttpMethod.POST, url(R.string.httpAddressList), pm, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CustomProgressDialog.dismss();
                addressData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                toaButtomCustom(getResources().getString(R.string.netWorkErrors));
                CustomProgressDialog.dismss();
            }
        });
    }

    public void addressData(final String json) {
        jsonUtils(json, new JsonUtilsListener() {
            @Override
            public void onSuccess() {
                addressListModel = gson().fromJson(json, UserAddressListModel.class);
                // The top view's background is set to one colour on a successful reply and to
                // another on a failure reply.
                ll_sgsp_topView.setBackgroundColor(getResources().getColor(R.color.CFFFFFF));
                list.clear();
                list.addAll(addressListModel.getResult());
                // A successful reply with no address leaves the top view as it is.
                if (!list.isEmpty()) {
                    String name = list.get(0).getAddr_name();
                    String phone = list.get(0).getAddr_phone();
                    String address = list.get(0).getAddress();
                    tv_sgsp_first_name.setText(name);
                    tv_sgsp_first_phone.setText(phone);
                    tv_sgsp_first_address.setText(address);
                    // Removing the first entry after copying it leaves only the other entries as
                    // list rows. For example, replies A, B, C give A in the top view and B at row
                    // 0, C at row 1.
                    list.remove(0);
                }
                ada.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String data) {
                // A failure reply only recolours the top view; the list and top texts keep their
                // previous contents and no message is shown.
                ll_sgsp_topView.setBackgroundColor(getResources().getColor(R.color.CEEEEEE));
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("NAME",list.get(position).getAddr_name());
        intent.putExtra("PHONE",list.get(position).getAddr_phone());
        intent.putExtra("ADDRESS",list.get(position).getAddress());
        // The caller reads NAME, PHONE and ADDRESS under result code 10001. Both ways of choosing
        // use the same keys and code.
        setResult(10001,intent);
        finish();
    }
    //点击顶部地址
    @OnClick(R.id.ll_sgsp_topView)
    public void onClickSgspTopView(View v){
        // An empty name means no load has filled the top view yet, so the tap is ignored.
        if(!TextUtils.isEmpty(tv_sgsp_first_name.getText().toString())) {
            Intent intent = new Intent();
            intent.putExtra("NAME", tv_sgsp_first_name.getText().toString());
            intent.putExtra("PHONE", tv_sgsp_first_phone.getText().toString());
            intent.putExtra("ADDRESS", tv_sgsp_first_address.getText().toString());
            setResult(10001, intent);
            finish();
        }
    }

    //初始化Item的控件
    class Adapter extends CustomAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public View getView(int position, View con, ViewGroup parent) {
            ViewHodel hodel = null;
            if (con == null) {
                hodel = new ViewHodel();
                // A row is inflated only when no recycled view is passed in, and its three text
                // views are cached in the tag.
                con = getLayout().inflate(R.layout.item_select_getshop_address, parent, false);

                hodel.tv_sgsp_name = (TextView) con.findViewById(R.id.tv_sgsp_name);
                hodel.tv_sgsp_phone = (TextView) con.findViewById(R.id.tv_sgsp_phone);
                hodel.tv_sgsp_saddress = (TextView) con.findViewById(R.id.tv_sgsp_saddress);
                con.setTag(hodel);
            } else {
                hodel = (ViewHodel) con.getTag();
            }

            hodel.tv_sgsp_name.setText(list.get(position).getAddr_name());
            hodel.tv_sgsp_phone.setText(list.get(position).getAddr_phone());
            // Rows show only the street part from `getAddress`; province, city and county are not
            // shown here.
            hodel.tv_sgsp_saddress.setText(list.get(position).getAddress());

            return con;
        }

        class ViewHodel {
            TextView tv_sgsp_name,tv_sgsp_phone,tv_sgsp_saddress;
        }
    }
}
