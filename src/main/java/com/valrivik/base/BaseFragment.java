/*
 * Base class for fragments: it runs the four Initialize hooks in a fixed order once the host
 * activity exists, then offers subclasses shared helpers. These cover toasts at three screen
 * positions, one blocking progress dialog, a network check and shortcuts to the application's HTTP
 * client, Gson and base URL. It also reads user values from the application's user store, formats
 * prices and counts for display, and checks JSON replies. The toast and dialog fields are its only
 * state. jsonUtils sends a server reply to a listener, logs failures through DBManger, and on the
 * expired-session code clears user data and opens the login screen.
 */
package com.valrivik.base;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valrivik.app.ThisApplication;
import com.valrivik.auto.LoginActivity;
import com.valrivik.auto.R;
import com.valrivik.db.DBManger;
import com.valrivik.init.Initialize;
import com.valrivik.view.CustomDialogOrthrLoginAlert;
import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment implements Initialize {

	/*吐司*/
	Toast toast = null; 
	/*等待层*/
	ProgressDialog myDialog = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The hooks run after the host activity is created, so getActivity() is usable inside
		// them, and always in this order: views are set up before the adapter and the data, so
		// initData can rely on both; subclasses override only the hooks they need.
		initCon();
		initView();
		initAdapter();
		initData();

	}

	// ******************实现Init接口*****************//
	@Override
	public void initCon() {

	}

	@Override
	public void initView() {

	}

	@Override
	public void initAdapter() {

	}

	@Override
	public void initData() {

	}

	// ********************LayoutInflater
	// ********************//
	public LayoutInflater getLayout() {
		// Uses the host activity, so this must be called while the fragment is attached; every
		// custom toast inflates its layout through here.
		return LayoutInflater.from(getActivity());
	}

	// ********************获得网络状态********************//
	public static boolean isNetworkConnected(Context context) {
		// A null context or no active network both give false, so callers need no null check of
		// their own.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				// A network counts only when it is both connected-or-connecting and available.
				return mNetworkInfo.isConnectedOrConnecting() && mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	@SuppressLint("InflateParams")
	public void toaTopCustom(String msg) {
		View mView = getLayout().inflate(R.layout.toast, null);
		TextView cText = (TextView) mView.findViewById(R.id.text);
		cText.setText(msg);
		cText.setTextColor(getResources().getColor(R.color.CFFFFFF));
		// The field is set back to null right after show(), so this check passes on every call and
		// each message gets its own toast instead of replacing one still on screen.
		if (toast == null) {
			toast = new Toast(getActivity());
			// With TOP gravity the 200-pixel offset moves the toast down from the top edge; the
			// bottom variant uses the same offset upward from the bottom edge.
			toast.setGravity(Gravity.TOP, 0, 200);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(mView);
			toast.show();
			toast = null;
		}
	}

	@SuppressLint("InflateParams")
	public void toaCenterCustom(String msg) {
		View mView = getLayout().inflate(R.layout.toast, null);
		TextView cText = (TextView) mView.findViewById(R.id.text);
		cText.setText(msg);
		cText.setTextColor(getResources().getColor(R.color.CFFFFFF));
		if (toast == null) {
			toast = new Toast(getActivity());
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(mView);
			toast.show();
			toast = null;
		}
	}

	@SuppressLint("InflateParams")
	public void toaButtomCustom(String msg) {
		View mView = getLayout().inflate(R.layout.toast, null);
		TextView cText = (TextView) mView.findViewById(R.id.text);
		cText.setText(msg);
		cText.setTextColor(getResources().getColor(R.color.CFFFFFF));
		if (toast == null) {
			toast = new Toast(getActivity());
			toast.setGravity(Gravity.BOTTOM, 0, 200);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(mView);
			toast.show();
			toast = null;
		}
	}

	// ***********Toast 系统默认Toast(顶部) **************
	public void toaTopStr(int StrId) {
		// Uses the built-in toast layout with the same placement as toaTopCustom; the int
		// overloads take a string resource id and resolve it with getResources().
		Toast mToast = Toast.makeText(getActivity(), getResources().getString(StrId), Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.TOP, 0, 200);
		mToast.show();
	}

	public void toaTopStr(String message) {
		Toast mToast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.TOP, 0, 200);
		mToast.show();
	}

	// ***********Toast 系统默认Toast(居中) **************
	public void toaCenterStr(String message) {
		Toast mToast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

	public void toaCenterStr(int StrId) {
		Toast mToast = Toast.makeText(getActivity(), getResources().getString(StrId), Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

	// ***********Toast 系统默认Toast(底部) **************
	public void toaButtomStr(String message) {
		Toast mToast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.BOTTOM, 0, 200);
		mToast.show();
	}

	public void toaButtomStr(int StrId) {
		Toast mToast = Toast.makeText(getActivity(), getResources().getString(StrId), Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.BOTTOM, 0, 200);
		mToast.show();
	}

	// ***********等待层 **************//
	@SuppressLint("InlinedApi")
	public void showProgressDialog(String message) {
		// Only one dialog exists at a time: while myDialog is set, further calls do nothing, not
		// even update the message, until hideProgressDialog clears the field.
		if (myDialog == null) {
			myDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
			myDialog.setMessage(message);
			// Touches outside the dialog do not close it, so it stays up until hideProgressDialog
			// runs or the user dismisses it.
			myDialog.setCanceledOnTouchOutside(false);
			myDialog.show();
		}
	}

	public void hideProgressDialog() {
		// The field is cleared even when the dialog was already dismissed (by the back key), so a
		// later showProgressDialog shows a new one.
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
		}
		myDialog = null;
	}

	// **********************************http********************************//
	public HttpUtils http() {
		// Delegates to the application object; the fragment keeps no client of its own.
		return ThisApplication.getInstance().http();
	}

	// **********************************GSON********************************//
	public Gson gson() {
		return ThisApplication.getInstance().getGson();
	}

	// ******************公用地址*******************//
	public String url(int StringId) {
		// Joins the base URL and the resource text with no separator added, so the resource must
		// begin exactly where the base ends, e.g. base "B/" and resource "list" give "B/list".
		StringBuffer bu = new StringBuffer();
		bu.append(ThisApplication.getInstance().getUrl()).append(getResources().getString(StringId));
		return bu.toString();
	}

	// ************共*件*************//
	public String count(int count) {
		StringBuffer buffer = new StringBuffer();
		// Wraps the number in the "共…件" count pattern, e.g. 3 gives "共3件"; cases() builds the same
		// text from a string.
		buffer.append("共").append(String.valueOf(count)).append("件");
		return buffer.toString();
	}
	
	// ******************** 设备码********************//
	public String getDevice() {
		return ThisApplication.getInstance().getDevice();
	}

	// ******************** 获取string.xml字符串********************//
	public String str(int StringId) {
		return getResources().getString(StringId);
	}

	// ************************************** 获取手机号码 **************************************//
	public String getPhone() {
		// Each user getter reads one key from the application's user store and returns "" when the
		// key is absent; jsonUtils clears all of these keys on an expired session.
		return ThisApplication.getInstance().getUserSp().getString("phone_num", "");
	}

	// ************************************** 获取Token **************************************//
	public String getToken() {
		return ThisApplication.getInstance().getUserSp().getString("token_id", "");
	}

	// ************************************** 获取增加地址的姓名 **************************************//
	public String getAddName() {
		return ThisApplication.getInstance().getUserSp().getString("addr_name", "");
	}

	// ************************************** 获取增加地址的电话**************************************//
	public String getAddPhone() {
		return ThisApplication.getInstance().getUserSp().getString("addr_phone", "");
	}

	// ************************************** 获取地址**************************************//
	public String getAaddress() {
		return ThisApplication.getInstance().getUserSp().getString("address", "");
	}

	// ************************************** 获取App编号**************************************//
	public String getAppNo() {
		// Read from the application object, not from the user store, so clearing the store on
		// logout leaves it unchanged.
		return ThisApplication.getInstance().getAppNum();
	}

	// ************************************** 获取店铺名称**************************************//
	public String getToppic() {
		return ThisApplication.getInstance().getUserSp().getString("toppic", "");
	}

	// ************************************** 获取法人**************************************//
	public String getRlegal() {
		return ThisApplication.getInstance().getUserSp().getString("rlegal", "");
	}

	// ****************************************** 获取报修地址 *************************************************//
	public String getRepairAddress() {
		return ThisApplication.getInstance().getUserSp().getString("repair_address", "");
	}

	// ****************************************** 获取联系人*************************************************//
	public String getRepairName() {
		return ThisApplication.getInstance().getUserSp().getString("repair_name", "");
	}
	
	// ****************************************** 获取联系方式*************************************************//
	public String getRepairContact() {
		return ThisApplication.getInstance().getUserSp().getString("repair_contact", "");
	}
	// ****************************************** 获取姓名 *************************************************//
	public String getUserName() {
		return ThisApplication.getInstance().getUserSp().getString("userName", "");
	}
	
	

	// ******************** 绑定括号中的数量(最大99)********************//
	public String StrBindingBracket(String count) {
		String strNum = "0";
		// count must be a decimal integer string, or NumberFormatException leaves this method. For
		// example "150" gives "(99+)", while "7" gives "(7)".
		int num = Integer.parseInt(count);
		if (num > 99) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("(").append("99").append("+").append(")");
			strNum = buffer.toString();
		} else if (num <= 99) {
			StringBuffer buffer = new StringBuffer();
			// Appends the original string, not num, so "007" shows as "(007)" and negatives are
			// wrapped as given.
			buffer.append("(").append(count).append(")");
			strNum = buffer.toString();
		}
		return strNum;
	}
	// ************************************** 价格 **************************************//
	public String price(double pric){
		StringBuffer buffer = new StringBuffer();
		// Appends Java's text form of the double with no rounding to cents, so 12.5 gives "￥12.5"
		// and 10 gives "￥10.0".
		buffer.append("￥").append(pric);
		return buffer.toString();
	}
	// ************************************** 价格 **************************************//
	public String price(String pric){
		StringBuffer buffer = new StringBuffer();
		buffer.append("￥").append(pric);
		return buffer.toString();
	}
	// ************************************** 共*件 **************************************//
	public String cases(String count){
		StringBuffer buffer = new StringBuffer();
		buffer.append("共").append(count).append("件");
		return buffer.toString();
	}
	// ************************************** 价格*数量 **************************************//
	public String countPricr(String pric,String count){
		StringBuffer buffer=new StringBuffer();
		// For example price "12" and count "3" give "￥12×3".
		buffer.append("￥").append(pric).append("×").append(count);
		return buffer.toString();
	}
	// ****************************** JSON ******************************//
	public void jsonUtils(String str,JsonUtilsListener jutilsListener){
		// The reply must be a JSON object with a "flag" key, and "0" means success. Any other flag
		// logs the raw reply, then "result" decides: "999999" means the login has expired, and any
		// other value goes to onFailure.
		try {
			JSONObject mJSONObject=new JSONObject(str);
			String flag=mJSONObject.getString("flag");
			if(flag.equals("0")){
				jutilsListener.onSuccess();
			}else{
				// Logged under the concrete subclass name, so each record shows which screen
				// received the failure.
				DBManger.getInstance(getActivity()).addLogCat(getClass().getSimpleName(), str);
				String result=mJSONObject.getString("result");
				// On the expired-session code neither listener method is called; the caller's flow
				// ends here and the dialog takes over.
				if(result.equals("999999")){
					CustomDialogOrthrLoginAlert.showDialog(getActivity(),"当前登录已失效,请重新登陆!", new CustomDialogOrthrLoginAlert.OnCallbackListener() {
						@Override
						public void onConfrim() {
							// Clears every stored user value (token, phone, addresses) before
							// logging out, then opens the login screen and logs out through
							// DemoHXSDKHelper, whose callbacks are empty, so that logout's outcome
							// is ignored.
							ThisApplication.getInstance().getUserSp().edit().clear().commit();
							ThisApplication.getInstance().logout();
							startActivity(new Intent(getActivity(), LoginActivity.class));
							DemoHXSDKHelper.getInstance().logout(true,new EMCallBack() {
								@Override
								public void onSuccess() {	}
								@Override
								public void onProgress(int progress, String status) {}
								@Override
								public void onError(int code, String message) {}
							});
						}
					});
					}else{
						jutilsListener.onFailure(result);
				}
			}
		} catch (JSONException e) {
			// A malformed reply or a missing "flag" or "result" key ends here: the reply is logged
			// and a generic server-error toast is shown, and neither listener method is called.
			e.printStackTrace();
			System.out.println("服务器出现异常(JSON异常)");
			DBManger.getInstance(getActivity()).addLogCat(getClass().getSimpleName(), str);
			toaButtomCustom("服务器异常");
		}
	}
	
	/**
	 * jsonUtils calls onSuccess when flag is "0" and onFailure with the server's result code for
	 * any other failure except an expired session.
	 */
	public interface JsonUtilsListener{
		void onSuccess();
		void onFailure(String str);
	}
}
