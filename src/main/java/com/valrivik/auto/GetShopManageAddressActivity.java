/*
 * Lists the user's delivery addresses and lets each one be made the default, deleted after
 * confirmation or opened for editing. The address list is fetched by POST and each successful
 * reply replaces the contents of the shared `list`, which the inner `Adapter` draws and whose row
 * listeners read ids from. Each set-default or delete request answers by calling `getAddressData`
 * again, so the screen changes only through a fresh reload. The list is also reloaded in
 * `onRestart`, which covers coming back from the add and update screens. While rows are drawn, the
 * default address is copied into the user's SharedPreferences, and it is blanked when the last
 * address disappears.
 */
package com.valrivik.auto;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrivik.app.ThisApplication;
import com.valrivik.base.BaseActivity;
import com.valrivik.base.CustomAdapter;
import com.valrivik.model.UserAddressListModel;
import com.valrivik.view.CustomDialogConfirmCancel;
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

import org.json.JSONException;
import org.json.JSONObject;

public class GetShopManageAddressActivity extends BaseActivity {
    @ViewInject(R.id.img_back)
    private ImageView img_back;
    @ViewInject(R.id.tv_app_title)
    private TextView tv_app_title;
    @ViewInject(R.id.tv_spad_add)
    private RelativeLayout tv_spad_add;
    @ViewInject(R.id.lv_spad)
    private ListView lv_spad;

    /**
     * Created once in `initAdapter` and never replaced, so the adapter and row listeners always
     * read the same instance; each successful load clears and refills it.
     */
    ArrayList<UserAddressListModel.result> list = null;
    Adapter ada = null;
    UserAddressListModel addressListModel;

    @Override
    public void initCon() {
        super.initCon();
        setContentView(R.layout.activity_shipping_address);
        ViewUtils.inject(this);
        ThisApplication.getInstance().addActivity(this);
    }

    @Override
    public void initView() {
        super.initView();
        tv_app_title.setText(getResources().getString(R.string.mangaeGetShopAddress));
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        list = new ArrayList<UserAddressListModel.result>();
        ada = new Adapter();
        lv_spad.setAdapter(ada);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // `onRestart` runs when this screen becomes visible again after being stopped, so
        // returning from the add or update screen shows the server's current list.
        getAddressData();
    }

    @Override
    public void initData() {
        super.initData();
        getAddressData();
    }

    @OnClick(R.id.img_back)
    public void onClickBack(View v) {
        finish();
    }

    //新增
    @OnClick(R.id.tv_spad_add)
    public void onClickSpadAdd(View v) {
        startActivity(new Intent(GetShopManageAddressActivity.this, GetShopAddAddressActivity.class));
    }

    //获取地址
    public void getAddressData() {
        // The progress dialog is dismissed in both callbacks, so a reply of either kind closes it.
        CustomProgressDialog.show(GetShopManageAddressActivity.this, "加载中..");
        RequestParams pm = new RequestParams();
        pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
        // Every request in this activity sends the same three body parameters: token, device and
        // app version.
        pm.addBodyParameter("token_id", getToken());
        pm.addBodyParameter("device", getDevice());
        pm.addBodyParameter("appver", getAppNo());
        http().send(HttpRequest.HttpMethod.POST, url(R.string.httpAddressList), pm, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CustomProgressDialog.dismss();
                addressData(responseInfo.result);
                System.out.println("获取收获地址列表" + responseInfo.result);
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
                // Clearing and refilling keeps the list object the adapter holds, and
                // `notifyDataSetChanged` then redraws the rows from it.
                list.clear();
                list.addAll(addressListModel.getResult());
                ada.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String data) {
                toaButtomCustom(data);
                // On a failure reply with exactly one address shown, that row is removed and the
                // stored address is blanked to three empty strings. With zero or two or more
                // addresses, only the message is shown.
                if (list.size() == 1) {
                    list.clear();
                    ada.notifyDataSetChanged();
                    updateUserAddress("", "", "");
                }

            }
        });
    }

    //设置默认
    public void setDefaultAddress(String id, String isDefault, final int position) {
        CustomProgressDialog.show(GetShopManageAddressActivity.this, "加载中..");
        RequestParams pm = new RequestParams();
        pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
        pm.addBodyParameter("token_id", getToken());
        pm.addBodyParameter("device", getDevice());
        pm.addBodyParameter("appver", getAppNo());
        pm.addBodyParameter("addrid", id);
        pm.addBodyParameter("isdefault", isDefault);
        http().send(HttpRequest.HttpMethod.POST, url(R.string.httpIsDefaultAddress), pm, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CustomProgressDialog.dismss();
                dataDefaultAddress(responseInfo.result, position);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                toaButtomCustom(getResources().getString(R.string.netWorkErrors));
                CustomProgressDialog.dismss();
            }
        });
    }

    /**
     * The reply's `result` field is parsed again as a JSON object to read `isdefault`. Only the
     * value "1" triggers a reload; any other value leaves the list as it is.
     */
    public void dataDefaultAddress(final String data, int position) {
        jsonUtils(data, new JsonUtilsListener() {
            @Override
            public void onSuccess() {
                try {
                    JSONObject jsonO = new JSONObject(data);
                    String result = jsonO.getString("result");
                    String isdefault = new JSONObject(result).getString("isdefault");
                    if (isdefault.equals("1")) {
                       getAddressData();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed, so the list stays as it was and no
                    // message is shown.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String data) {

                toaButtomCustom(data);
            }
        });
    }

    //删除
    public void httpDeteleAddress(String id) {
        CustomProgressDialog.show(GetShopManageAddressActivity.this, "加载中..");
        RequestParams pm = new RequestParams();
        pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
        pm.addBodyParameter("token_id", getToken());
        pm.addBodyParameter("device", getDevice());
        pm.addBodyParameter("appver", getAppNo());
        pm.addBodyParameter("addrid", id);
        http().send(HttpRequest.HttpMethod.POST, url(R.string.httpDeteleAddress), pm, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CustomProgressDialog.dismss();
                dataDeteleAddress(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                toaButtomCustom(getResources().getString(R.string.netWorkErrors));
                CustomProgressDialog.dismss();
            }
        });
    }

    /**
     * A delete is shown only through the reload that follows success; a failure reply shows the
     * server's message.
     */
    public void dataDeteleAddress(final String data) {
        // Deletions and default changes both finish through `getAddressData`, so the rows shown
        // always come from the server.
        jsonUtils(data, new JsonUtilsListener() {
            @Override
            public void onSuccess() {
                getAddressData();
            }

            @Override
            public void onFailure(String data) {
                toaButtomCustom(data);
            }
        });
    }

    //更新本地User表中的地址
    public void updateUserAddress(String name, String phone, String address) {
        // Writes the three keys synchronously through `commit`. Called with the default row's
        // values from `getView` and with empty strings from `addressData`.
        SharedPreferences.Editor editor = ThisApplication.getInstance().getUserSp().edit();
        editor.putString("addr_name", name);
        editor.putString("addr_phone", phone);
        editor.putString("address", address);
        editor.commit();
    }

    //初始化Item的控件
    class Adapter extends CustomAdapter {

        @Override
        public int getCount() {
            // The row count follows `list`, so rows appear only after a load has filled it.
            return list.size();
        }

        @Override
        public View getView(int position, View con, ViewGroup parent) {
            // A new row is inflated only when no recycled view is passed in; its child views are
            // cached in the tag so reused rows skip `findViewById`.
            ViewHodel hodel = null;
            if (con == null) {
                hodel = new ViewHodel();
                con = getLayout().inflate(R.layout.item_getshop_addresss, parent, false);
                hodel.tv_gsp_name = (TextView) con.findViewById(R.id.tv_gsp_name);
                hodel.tv_gsp_phone = (TextView) con.findViewById(R.id.tv_gsp_phone);
                hodel.tv_gsp_address = (TextView) con.findViewById(R.id.tv_gsp_address);
                hodel.ll_gsp_check = (LinearLayout) con.findViewById(R.id.ll_gsp_check);
                hodel.img_check_default_address = (ImageView) con.findViewById(R.id.img_check_default_address);
                hodel.tv_gsp_delete = (TextView) con.findViewById(R.id.tv_gsp_delete);
                hodel.tv_gsp_update = (TextView) con.findViewById(R.id.tv_gsp_update);
                hodel.tv_gsp_defaultText = (TextView) con.findViewById(R.id.tv_gsp_defaultText);
                con.setTag(hodel);
            } else {
                hodel = (ViewHodel) con.getTag();
            }
            hodel.tv_gsp_name.setText(list.get(position).getAddr_name());
            hodel.tv_gsp_phone.setText(list.get(position).getAddr_phone());
            StringBuffer addressBuffer = new StringBuffer();
            // The four parts are joined with no separator. For example, province "P", city "C",
            // county "Q" and address "12 Road" display as "PCQ12 Road".
            addressBuffer.append(list.get(position).getProvince_name())
                         .append(list.get(position).getCity_name())
                         .append(list.get(position).getCounty_name())
                         .append(list.get(position).getAddress());
            hodel.tv_gsp_address.setText(addressBuffer.toString());

            // Only "0" and "1" change the check image and label colour. Any other value leaves
            // whatever a recycled view last showed.
            if (list.get(position).getIsdefault().equals("0")) {
                hodel.img_check_default_address.setImageDrawable(getResources().getDrawable(R.drawable.img_getshop_address_no));
                hodel.tv_gsp_defaultText.setTextColor(getResources().getColor(R.color.C333333));
            } else if (list.get(position).getIsdefault().equals("1")) {
                hodel.img_check_default_address.setImageDrawable(getResources().getDrawable(R.drawable.img_getshop_address_ok));
                hodel.tv_gsp_defaultText.setTextColor(getResources().getColor(R.color.CC22414));
                // Each time the default row is drawn, its name, phone and street part (not the
                // province, city or county) are saved as the user's address.
                String name = list.get(position).getAddr_name();
                String phone = list.get(position).getAddr_phone();
                String address = list.get(position).getAddress();
                updateUserAddress(name, phone, address);
            }

            // A fresh listener bound to this position is set on every bind, so a recycled view
            // acts on the row it now shows.
            hodel.ll_gsp_check.setOnClickListener(new OnClick(position));
            hodel.tv_gsp_delete.setOnClickListener(new OnClick(position));
            hodel.tv_gsp_update.setOnClickListener(new OnClick(position));
            return con;
        }

        class ViewHodel {
            TextView tv_gsp_name, tv_gsp_phone, tv_gsp_address, tv_gsp_delete, tv_gsp_update,tv_gsp_defaultText;
            LinearLayout ll_gsp_check;
            ImageView img_check_default_address;
        }

        class OnClick implements View.OnClickListener {
            /**
             * Kept as the row index at bind time; each click reads `list` at this index when it
             * fires.
             */
            int postion;

            public OnClick(final int postion) {
                this.postion = postion;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_gsp_check:
                        // A set-default request is sent only when there are at least two
                        // addresses; with a single address the tap does nothing.
                        if (list.size() > 1) {
                            String AddressId = list.get(postion).getAddr_id();
                            setDefaultAddress(AddressId, "1", postion);
                        }
                        break;

                    case R.id.tv_gsp_delete:
                        CustomDialogConfirmCancel.showDialog(GetShopManageAddressActivity.this, new CustomDialogConfirmCancel.OnCallbackListener() {
                            @Override
                            public void onConfrim() {
                                // The id is read when the user confirms, so it comes from whatever
                                // `list` holds at that moment.
                                httpDeteleAddress(list.get(postion).getAddr_id());
                            }

                            public void onCancel() {
                            }
                        });
                        break;
                    case R.id.tv_gsp_update:
                        // Every field the edit screen needs is passed as an extra; the edited
                        // values show up through the reload in `onRestart`.
                        Intent intent = new Intent(GetShopManageAddressActivity.this, GetShopUpdateAddressActivity.class);
                        intent.putExtra("addr_id", list.get(postion).getAddr_id());
                        intent.putExtra("addr_name", list.get(postion).getAddr_name());
                        intent.putExtra("addr_phone", list.get(postion).getAddr_phone());
                        intent.putExtra("province_id", list.get(postion).getProvince_id());
                        intent.putExtra("city_id", list.get(postion).getCity_id());
                        intent.putExtra("county_id", list.get(postion).getCounty_id());
                        intent.putExtra("province_name", list.get(postion).getProvince_name());
                        intent.putExtra("city_name",  list.get(postion).getCity_name());
                        intent.putExtra("county_name",  list.get(postion).getCounty_name());
                        intent.putExtra("addr_info",  list.get(postion).getAddr_info());
                        startActivity(intent);
                        break;
                }
            }
        }
    }

}
