/*
 * Loads one order's details from the server by order number and fills a read-only detail screen
 * from the response. initView reads STATE and OrderNumber from the launching intent and picks the
 * bottom bar: pay controls for "PAY", paid-time controls otherwise. initData then posts the order
 * number, and the parsed OrderDateilsModel is kept in odModel. dataOrderDateils fills the header,
 * goods rows and status-dependent rows from that model. The pay, chat and goods-list click
 * handlers read the same field and do nothing while it is null.
 */
package com.valrivik.auto;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrivik.app.ThisApplication;
import com.valrivik.base.BaseActivity;
import com.valrivik.model.OrderDateilsModel;
import com.valrivik.view.CustomProgressDialog;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class OrderDetailsActiity extends BaseActivity {
    @ViewInject(R.id.img_back)
    private ImageView img_back;
    @ViewInject(R.id.tv_app_title)
    private TextView app_title;
    @ViewInject(R.id.tv_cfmo_orderNumber)   //订单号
    private TextView tv_cfmo_orderNumber;
    @ViewInject(R.id.tv_cfmo_orderTime)   //下单时间
    private TextView tv_cfmo_orderTime;
    @ViewInject(R.id.tv_cfmo_payState)   //订单状态
    private TextView tv_cfmo_payState;
    @ViewInject(R.id.tv_cfmo_userName)   //用户姓名
    private TextView tv_cfmo_userName;
    @ViewInject(R.id.tv_cfmo_userPhone)   //用户电话
    private TextView tv_cfmo_userPhone;
    @ViewInject(R.id.tv_cfmo_userAddress)   //用户地址
    private TextView tv_cfmo_userAddress;
    @ViewInject(R.id.tv_cfo_remark)   //备注
    private TextView tv_cfo_remark;
    @ViewInject(R.id.tv_od_name1)
    private TextView tv_od_name1;
    @ViewInject(R.id.tv_od_countPrice1)
    private TextView tv_od_countPrice1;
    @ViewInject(R.id.tv_od_name2)
    private TextView tv_od_name2;
    @ViewInject(R.id.tv_od_countPrice2)
    private TextView tv_od_countPrice2;
    @ViewInject(R.id.tv_od_name3)
    private TextView tv_od_name3;
    @ViewInject(R.id.tv_od_countPrice3)
    private TextView tv_od_countPrice3;

    @ViewInject(R.id.tv_payment)
    private TextView tv_payment;
    @ViewInject(R.id.tv_logistics)
    private TextView tv_logistics;
    @ViewInject(R.id.tv_deliveryTime)
    private TextView tv_deliveryTime;

    @ViewInject(R.id.tv_sum)
    private TextView tv_sum;
    /**
     * Visibility flags passed to show().
     */
    int visible = View.VISIBLE;
    int gone = View.GONE;
    /**
     * Parsed server response. It stays null until dataOrderDateils succeeds, and every click
     * handler except back returns early while it is null.
     */
    OrderDateilsModel odModel;

    @ViewInject(R.id.tv_app_right)   //右侧
    private TextView tv_app_right;
    @ViewInject(R.id.tv_ods_total)   //待付款  合计
    private TextView tv_ods_total;
    @ViewInject(R.id.tv_ods_price)   //待付款  总价格
    private TextView tv_ods_price;
    @ViewInject(R.id.tv_ods_pay)   //待付款  立即付款
    private TextView tv_ods_pay;
    @ViewInject(R.id.tv_ods_payTimeTxt)   //完成  支付时间
    private TextView tv_ods_payTimeTxt;
    @ViewInject(R.id.tv_ods_payTime)   //完成  支付时间  数据
    private TextView tv_ods_payTime;
    @ViewInject(R.id.tv_ods_payDetails)   //完成  已付款
    private TextView tv_ods_payDetails;

    @ViewInject(R.id.re_order_details)
    private RelativeLayout re_order_details;


    public void initCon() {
        super.initCon();
        setContentView(R.layout.activity_order_details);
        ViewUtils.inject(this);
        ThisApplication.getInstance().addActivity(this);
        app_title.setText(getResources().getText(R.string.orderDateils));
    }

    /**
     * Reads the launch extras; STATE is compared with equals here and again after the response, so
     * the intent is expected to carry it. "PAY" shows total, price and pay button and hides the
     * paid-time views; any other value, including "FINISH", shows the paid-time views instead.
     */
    public void initView() {
        super.initView();
        Intent intent = getIntent();
        STATE = intent.getStringExtra("STATE");
        OrderNumber = intent.getStringExtra("OrderNumber");
        if (STATE.equals("PAY")) {
            tv_ods_total.setVisibility(View.VISIBLE);
            tv_ods_price.setVisibility(View.VISIBLE);
            tv_ods_pay.setVisibility(View.VISIBLE);
            tv_ods_payTimeTxt.setVisibility(View.GONE);
            tv_ods_payTime.setVisibility(View.GONE);
            tv_ods_payDetails.setVisibility(View.GONE);
        } else {
            tv_ods_total.setVisibility(View.GONE);
            tv_ods_price.setVisibility(View.GONE);
            tv_ods_pay.setVisibility(View.GONE);
            tv_ods_payTimeTxt.setVisibility(View.VISIBLE);
            tv_ods_payTime.setVisibility(View.VISIBLE);
            tv_ods_payDetails.setVisibility(View.VISIBLE);
        }
    }

    public void initData() {
        super.initData();
        // An empty order number only shows a toast; odModel then stays null and the click handlers
        // that read it do nothing.
        if (TextUtils.isEmpty(OrderNumber)) {
            toaButtomCustom("订单号不存在");
        } else {
            orderDateilsData();
        }
    }

    @OnClick(R.id.tv_ods_pay)
    public void onClickPay(View view) {
        // Until the details have loaded there is no order to act on, so the tap is ignored.
        if (odModel == null) {
            return;
        }
        // Hands the order code and the total formatted by price() to the payment screen. This
        // screen then finishes, so backing out of payment does not return here.
        Intent intent = new Intent(this, SelectionPaymentActivity.class);
        intent.putExtra("OrderNumber", odModel.getResult().getOrder_code());
        intent.putExtra("OrderPrice", price(odModel.getResult().getTotalfee()));
        startActivityForResult(intent, 11111);
        finish();
    }

    @OnClick(R.id.tv_app_right)
    public void onClickRight(View view) {
        if (odModel == null) {
            return;
        }
        // An empty hxname leaves no chat partner, so a toast replaces the chat screen. Otherwise
        // the name is passed as ChatActivity's userId.
        if (TextUtils.isEmpty(odModel.getResult().getHxname())) {
            toaButtomCustom("客服正忙");
        } else {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("userId", odModel.getResult().getHxname());
            startActivity(intent);
        }
    }

    @OnClick(R.id.img_back)
    public void onClickBack(View view) {
        finish();
    }

    @OnClick(R.id.re_order_details)
    public void onClickShopList(View view) {
        if (odModel == null) {
            return;
        }
        // Opens the full goods list; gcount is sent as "NO" alongside the order code.
        Intent intent = new Intent(this, OrderListShopListActivity.class);
        intent.putExtra("orderCode", odModel.getResult().getOrder_code());
        intent.putExtra("NO", odModel.getResult().getGcount());
        startActivity(intent);
    }

    /**
     * Shows a progress dialog and posts the session token, device, app version and order number as
     * body parameters. Both callbacks dismiss the dialog. Only a successful response reaches
     * dataOrderDateils, which receives the raw body.
     */
    public void orderDateilsData() {
        CustomProgressDialog.show(this, "正在加载");
        RequestParams pm = new RequestParams();
        pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
        pm.addBodyParameter("token_id", getToken());
        pm.addBodyParameter("device", getDevice());
        pm.addBodyParameter("appver", getAppNo());
        pm.addBodyParameter("order_code", OrderNumber);
        http().send(HttpRequest.HttpMethod.POST, url(R.string.urlOrderDetails), pm, new RequestCallBack<String>() {
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CustomProgressDialog.dismss();
                dataOrderDateils(responseInfo.result);
                System.out.println("订单详情数据" + responseInfo.result);
            }

            public void onFailure(HttpException error, String msg) {
                toaButtomCustom(getResources().getString(R.string.netWorkErrors));
                CustomProgressDialog.dismss();
            }
        });
    }

    /**
     * Set from intent extras in initView. OrderNumber drives the request in initData, and STATE
     * selects which bottom-bar fields are filled after the response.
     */
    String STATE;
    String OrderNumber;

    /**
     * jsonUtils decides whether the body counts as success. Only then is the same string parsed
     * with Gson into odModel, and that assignment is what enables the pay, chat and goods-list
     * handlers.
     */
    public void dataOrderDateils(final String data) {
        jsonUtils(data, new JsonUtilsListener() {
            public void onSuccess() {
                odModel = gson().fromJson(data, OrderDateilsModel.class);
                // Server_flg "0" hides the chat button and "1" shows it. Any other value leaves
                // the visibility the layout gave it.
                if (odModel.getResult().getServer_flg().equals("0")) {
                    tv_app_right.setVisibility(View.GONE);
                } else if (odModel.getResult().getServer_flg().equals("1")) {
                    tv_app_right.setVisibility(View.VISIBLE);
                }
                tv_cfmo_orderNumber.setText(odModel.getResult().getOrder_code());
                tv_cfmo_orderTime.setText(odModel.getResult().getAddtime());
                tv_cfmo_payState.setText(odModel.getResult().getOrder_flg());
                tv_cfmo_userName.setText(odModel.getResult().getName());
                tv_cfmo_userPhone.setText(odModel.getResult().getPhone_num());
                tv_cfmo_userAddress.setText(odModel.getResult().getAddress());
                // Fills the goods preview rows and the item sum before the status-dependent rows
                // below.
                setList();

                // Each known Order_flg reveals more rows. 待付款 hides payment, logistics and
                // delivery time; 待发货 shows payment only; 待收货 and 已完成 show all three. Each row is a
                // label, nine spaces and the value, e.g. "支付方式" + spaces + payflgstr. An unlisted
                // status leaves the three rows as the layout set them.
                if (odModel.getResult().getOrder_flg().equals("待付款")) {   //待付款
                    tv_payment.setVisibility(View.GONE);
                    tv_logistics.setVisibility(View.GONE);
                    tv_deliveryTime.setVisibility(View.GONE);
                } else if (odModel.getResult().getOrder_flg().equals("待发货")) {   //待发货
                    tv_payment.setVisibility(View.VISIBLE);
                    StringBuffer sb_payment = new StringBuffer();
                    sb_payment.append("支付方式").append("         ").append(odModel.getResult().getPayflgstr());
                    tv_payment.setText(sb_payment.toString());

                    tv_logistics.setVisibility(View.GONE);

                    tv_deliveryTime.setVisibility(View.GONE);
                } else if (odModel.getResult().getOrder_flg().equals("待收货")) {   //待收货
                    tv_payment.setVisibility(View.VISIBLE);
                    StringBuffer sb_payment = new StringBuffer();
                    sb_payment.append("支付方式").append("         ").append(odModel.getResult().getPayflgstr());
                    tv_payment.setText(sb_payment.toString());

                    tv_logistics.setVisibility(View.VISIBLE);
                    StringBuffer sb_logistics = new StringBuffer();
                    sb_logistics.append("配送方式").append("         ").append(odModel.getResult().getSendflg());
                    tv_logistics.setText(sb_logistics.toString());

                    tv_deliveryTime.setVisibility(View.VISIBLE);
                    StringBuffer sb_deliveryTime = new StringBuffer();
                    sb_deliveryTime.append("发货时间").append("         ").append(odModel.getResult().getDelivertime());
                    tv_deliveryTime.setText(sb_deliveryTime.toString());
                } else if (odModel.getResult().getOrder_flg().equals("已完成")) {    //已完成
                    tv_payment.setVisibility(View.VISIBLE);
                    StringBuffer sb_payment = new StringBuffer();
                    sb_payment.append("支付方式").append("         ").append(odModel.getResult().getPayflgstr());
                    tv_payment.setText(sb_payment.toString());

                    tv_logistics.setVisibility(View.VISIBLE);
                    StringBuffer sb_logistics = new StringBuffer();
                    sb_logistics.append("配送方式").append("         ").append(odModel.getResult().getSendflg());
                    tv_logistics.setText(sb_logistics.toString());

                    tv_deliveryTime.setVisibility(View.VISIBLE);
                    StringBuffer sb_deliveryTime = new StringBuffer();
                    sb_deliveryTime.append("发货时间").append("         ").append(odModel.getResult().getDelivertime());
                    tv_deliveryTime.setText(sb_deliveryTime.toString());
                }

                // An empty or null remark is shown as "无" rather than a blank line.
                if (TextUtils.isEmpty(odModel.getResult().getContent())) {
                    tv_cfo_remark.setText("无");
                } else {
                    tv_cfo_remark.setText(odModel.getResult().getContent());
                }

                // Mirrors the bottom bar chosen in initView. "PAY" fills the price. "FINISH" fills
                // the pay time and, when totalfee is non-empty, the paid amount after parsing it
                // to a double. Any other STATE leaves these views unfilled even though initView
                // showed them.
                if (STATE.equals("PAY")) {
                    tv_ods_price.setText(price(odModel.getResult().getTotalfee()));
                } else if (STATE.equals("FINISH")) {
                    tv_ods_payTime.setText(odModel.getResult().getPaytime());

                    StringBuffer sb = new StringBuffer();
                    if (!TextUtils.isEmpty(odModel.getResult().getTotalfee())) {
                        sb.append("已付款:").append(price(Double.parseDouble(odModel.getResult().getTotalfee())));
                        tv_ods_payDetails.setText(sb.toString());
                    }
                }
            }

            // Shows the failure text from jsonUtils unchanged; odModel is not assigned on this
            // path.
            public void onFailure(String data) {
                toaButtomCustom(data);
            }
        });
    }

    /**
     * Shows at most three goods rows. For example, two goods show rows 1 and 2 and hide row 3,
     * while five goods show only the first three. With an empty list nothing changes, including
     * tv_sum, which otherwise displays gcount passed through count().
     */
    public void setList() {
        if (odModel.getResult().getGoods().size() > 0) {
            if (odModel.getResult().getGoods().size() == 1) {
                show(visible, visible, gone, gone, gone, gone);
                tv_od_name1.setText(getName(0));
                tv_od_countPrice1.setText(getCountPrice(0));
            } else if (odModel.getResult().getGoods().size() == 2) {
                show(visible, visible, visible, visible, gone, gone);
                tv_od_name1.setText(getName(0));
                tv_od_countPrice1.setText(getCountPrice(0));
                tv_od_name2.setText(getName(1));
                tv_od_countPrice2.setText(getCountPrice(1));
            } else if (odModel.getResult().getGoods().size() >= 3) {
                show(visible, visible, visible, visible, visible, visible);
                tv_od_name1.setText(getName(0));
                tv_od_countPrice1.setText(getCountPrice(0));
                tv_od_name2.setText(getName(1));
                tv_od_countPrice2.setText(getCountPrice(1));
                tv_od_name3.setText(getName(2));
                tv_od_countPrice3.setText(getCountPrice(2));
            }
            tv_sum.setText(count(odModel.getResult().getGcount()));
        }
    }

    /**
     * Applies six visibilities in the order name1, price1, name2, price2, name3, price3; callers
     * pass the visible or gone fields.
     */
    public void show(int name1, int price1, int name2, int price2, int name3, int price3) {
        tv_od_name1.setVisibility(name1);
        tv_od_countPrice1.setVisibility(price1);
        tv_od_name2.setVisibility(name2);
        tv_od_countPrice2.setVisibility(price2);
        tv_od_name3.setVisibility(name3);
        tv_od_countPrice3.setVisibility(price3);
    }

    /**
     * Passes the i-th good's price and count strings to countPricr. i must be below the goods
     * size, which setList ensures through its size checks.
     */
    public String getCountPrice(int i) {
        return countPricr(odModel.getResult().getGoods().get(i).getPrice(), odModel.getResult().getGoods().get(i).getCount());
    }

    /**
     * Returns the i-th good's name; as with getCountPrice, i must be a valid index into the goods
     * list.
     */
    public String getName(int i) {
        return odModel.getResult().getGoods().get(i).getGname();
    }

    /**
     * Adds Integer.parseInt of every good's count; for example, counts "2" and "3" give 5. A
     * non-numeric count throws NumberFormatException.
     */
    public int sunCount() {
        int count = 0;
        for (int i = 0; i < odModel.getResult().getGoods().size(); i++) {
            count += Integer.parseInt(odModel.getResult().getGoods().get(i).getCount());
        }
        return count;
    }

}
