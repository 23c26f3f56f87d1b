/*
 * Form for raising a price enquiry for a part on the chosen car. The car label comes through the
 * SendMessageSelectCarData listener into message, and the car's ids and names are read from static
 * fields on ThisConstant. onClickEnquiry checks that a car is chosen and a part name is given,
 * then posts the form through addEnquiry. If jsonUtils accepts the reply, a message is queued to
 * the handler. One second later the handler clears the fields and opens EnquiryListActivity.
 * onDestroy removes that message, and onStart clears the fields on later starts when the app's tab
 * flag is set.
 */
package com.valrivik.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valrivik.app.ThisApplication;
import com.valrivik.auto.EnquiryListActivity;
import com.valrivik.auto.R;
import com.valrivik.auto.SelectCarAvtivity;
import com.valrivik.base.BaseFragment;
import com.valrivik.constant.ThisConstant;
import com.valrivik.init.SendMessageSelectCarData;
import com.valrivik.view.CustomProgressDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 询价主界面
 */
public class MainAskPriceNormFragment extends BaseFragment implements View.OnKeyListener,
        SendMessageSelectCarData.OnPassOnSelectCarDataListener {
    @ViewInject(R.id.edt_aps_name_txt)
    private EditText edt_aps_name;
    @ViewInject(R.id.edt_aps_vin_txt)
    private EditText edt_aps_vin;
    @ViewInject(R.id.edt_aps_oe_txt)
    private EditText edt_aps_oe;
    @ViewInject(R.id.edt_aps_remark_txt)
    private EditText edt_aps_remark;
    @ViewInject(R.id.tv_aps_enquiry)
    private TextView tv_aps_enquiry;
    @ViewInject(R.id.tv_aps_check)
    private TextView tv_aps_check;
    @ViewInject(R.id.tv_aps_car_type_name)
    private TextView tv_aps_car_type_name;
    /**
     * False only until the first onStart ends, so the first start never clears the fields.
     */
    boolean startedBefore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_parts, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void initCon() {
        super.initCon();
        // Once registered, a car picked on SelectCarAvtivity comes back through message.
        SendMessageSelectCarData.setOnPassOnSelectCarDataListener(this);
    }

    @Override
    public void initView() {
        super.initView();
        edt_aps_name.setOnKeyListener(this);
        edt_aps_vin.setOnKeyListener(this);
        edt_aps_oe.setOnKeyListener(this);
        edt_aps_remark.setOnKeyListener(this);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler acts only on message 1, the one data queues after a successful submit.
            if (msg.what == 1) {
                clearEdittextStr();
                Intent intent = new Intent(getActivity(), EnquiryListActivity.class);
                // Sends the extra "NO" with value "2" to the list screen.
                intent.putExtra("NO", "2");
                startActivity(intent);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        if (startedBefore) {
            // Clearing needs both a restart and the app's tab flag; a plain first start or an
            // unset flag keeps the typed text.
            if (ThisApplication.getInstance().getTabFag1()) {
                clearEdittextStr();
            }
        }
        startedBefore = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving within the delay drops the pending move, which needs the screen still there.
        handler.removeMessages(1);
    }

    /**
     * 清空数据
     */
    public void clearEdittextStr() {

        edt_aps_name.setText("");
        edt_aps_vin.setText("");
        edt_aps_oe.setText("");
        edt_aps_remark.setText("");
    }

    @OnClick(R.id.tv_aps_check)
    public void onClickCheck(View v) {
        startActivity(new Intent(getActivity(), SelectCarAvtivity.class));
    }

    @OnClick(R.id.tv_aps_enquiry)
    public void onClickEnquiry(View view) {
        // The label keeps its placeholder text until message replaces it, so this text means no
        // car was chosen yet.
        if (tv_aps_car_type_name.getText().toString().equals("请选择车型")) {
            toaButtomCustom("请选择车型");
            return;
        }
        if (TextUtils.isEmpty(edt_aps_name.getText().toString())) {
            toaButtomCustom("请添加配件");
            return;
        }
        CustomProgressDialog.show(getActivity(), "加载中..");
        RequestParams pm = new RequestParams();
        pm.addBodyParameter("token_id", getToken());
        pm.addBodyParameter("device", getDevice());
        pm.addBodyParameter("appver", getAppNo());
        StringBuffer str = new StringBuffer();
        // model_str joins the five names with single spaces; names "A", "B", "C", "D", "E" give "A
        // B C D E".
        str.append(ThisConstant.brand_name).append(" ").append(ThisConstant.factory_name).append(" ")
                .append(ThisConstant.car_name).append(" ").append(ThisConstant.year_name).append(" ")
                .append(ThisConstant.model_name);
        pm.addBodyParameter("model_str", str.toString());
        pm.addBodyParameter("brand_id", ThisConstant.brand_id);
        pm.addBodyParameter("factory_id", ThisConstant.factory_id);
        pm.addBodyParameter("car_id", ThisConstant.car_id);
        pm.addBodyParameter("year_id", ThisConstant.year_id);
        // These five ids are the ones the car picker left in ThisConstant, sent beside the text
        // form in model_str.
        pm.addBodyParameter("model_id", ThisConstant.model_id);
        pm.addBodyParameter("part_name", edt_aps_name.getText().toString());
        pm.addBodyParameter("vin_code", edt_aps_vin.getText().toString());
        pm.addBodyParameter("oe_code", edt_aps_oe.getText().toString());
        // quality_flg and invoice_flg are always sent as "0"; this form has no control to set
        // them.
        pm.addBodyParameter("quality_flg", "0");
        pm.addBodyParameter("invoice_flg", "0");
        pm.addBodyParameter("content", edt_aps_remark.getText().toString());
        addEnquiry(pm);
    }

    /**
     * 添加询价单
     *
     * @param pm
     */
    public void addEnquiry(RequestParams pm) {
        // The progress dialog shown in onClickEnquiry is closed in both callbacks.
        http().send(HttpRequest.HttpMethod.POST, url(R.string.addXunJiaDan), pm, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // data runs before the dialog closes, so the success toast and the queued message
                // come first.
                data(responseInfo.result);
                CustomProgressDialog.dismss();
                System.out.println("添加询价单数据" + responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                CustomProgressDialog.dismss();
                toaButtomCustom(getResources().getString(R.string.netWorkErrors));
            }
        });
    }

    public void data(final String data) {
        jsonUtils(data, new JsonUtilsListener() {
            @Override
            public void onSuccess() {
                toaButtomCustom("询价成功");
                // The move is delayed by 1000 ms after the success toast; message 1 reaches
                // handleMessage unless onDestroy has removed it.
                handler.sendEmptyMessageDelayed(1, 1000);
            }

            @Override
            public void onFailure(String data) {
                // jsonUtils hands back the server's message, which is shown and leaves the fields
                // as typed so the user can retry.
                toaButtomCustom(data);
            }
        });
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Consuming Enter's key-down keeps Enter from acting in any of the four text fields.
        if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void message(String str) {
        // Switches the label from its placeholder look to the chosen-car color along with the new
        // text.
        tv_aps_car_type_name.setTextColor(getResources().getColor(R.color.C838383));
        tv_aps_car_type_name.setText(str);
    }
}
