/*
 * Displays five account values returned by inherited BaseActivity getters in read-only text views.
 * The back button closes the screen. Nothing is fetched or edited here.
 */
package com.valrivik.auto;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivik.app.ThisApplication;
import com.valrivik.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MaterialActivity extends BaseActivity {
    @ViewInject(R.id.img_back)
    private ImageView img_back;
    @ViewInject(R.id.tv_app_title)
    private TextView app_title;
    @ViewInject(R.id.tv_mpf_address)
    private TextView tv_mpf_address;
    @ViewInject(R.id.tv_mpf_phoneNumber)
    private TextView tv_mpf_phoneNumber;
    @ViewInject(R.id.tv_mpf_name)
    private TextView tv_mpf_name;
    @ViewInject(R.id.tv_mpf_shopName)
    private TextView tv_mpf_shopName;
    @ViewInject(R.id.tv_mpf_account)
    private TextView tv_mpf_account;


    public void initCon() {
        super.initCon();
        setContentView(R.layout.activity_mystuff);
        ViewUtils.inject(this);
        ThisApplication.getInstance().addActivity(this);
        app_title.setText(getResources().getString(R.string.materialTitle));
    }

    /**
     * Copies the getters' current values into the text views. The screen does not refresh later if
     * those values change.
     */
    public void initView() {
        super.initView();
        tv_mpf_account.setText(getPhone());
        tv_mpf_shopName.setText(getRepairName());
        tv_mpf_name.setText(getRlegal());
        tv_mpf_phoneNumber.setText(getRepairContact());
        tv_mpf_address.setText(getRepairAddress());
    }

    @OnClick(R.id.img_back)
    public void onClickBack(View view) {
        finish();
    }
}
