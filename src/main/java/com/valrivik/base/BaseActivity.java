/*
 * Base screen that other activities extend. onCreate fixes the screen to portrait with no title
 * bar and a tinted translucent status bar, then runs the Initialize hooks in the order initCon,
 * initView, initAdapter, initData; subclasses override these hooks. The shared helpers read the
 * stored user values from the application's preferences, build request URLs from the application's
 * base URL plus a string resource, and show toasts and progress dialogs. Server replies go through
 * jsonUtils, which sends each reply to success, forced re-login or failure. The version check runs
 * httpAppVersion, then dataHttpAppVersion, then an update dialog, then xUtilsHttpUtilDonLoadFile,
 * which downloads the package and opens it for install.
 */
package com.valrivik.base;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.valrivik.app.ThisApplication;
import com.valrivik.auto.LoginActivity;
import com.valrivik.auto.R;
import com.valrivik.db.DBManger;
import com.valrivik.init.Initialize;
import com.valrivik.receiver.NetBroadcastReceiver;
import com.valrivik.tools.SystemBarTintManager;
import com.valrivik.view.CustomDialogIsNet;
import com.valrivik.view.CustomDialogIsNet.OnUpdataIsNetListener;
import com.valrivik.view.CustomDialogOrthrLoginAlert;
import com.valrivik.view.CustomDialogOrthrLoginAlert.OnCallbackListener;
import com.valrivik.view.CustomDialogUpdataAppVersion;
import com.valrivik.view.CustomDialogUpdataAppVersion.OnUpdataAppVersionCallbackListener;
import com.valrivik.view.CustomProgressDialog;
import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses get the window setup and the init hook order from onCreate, so they should override
 * the hooks and not re-sequence onCreate.
 */
@SuppressLint("SdCardPath")
public class BaseActivity extends FragmentActivity implements Initialize {
	Toast toast = null;
	/**
	 * Kept between showProgressDialog calls so repeated calls update one dialog;
	 * hideProgressDialog dismisses it and clears it.
	 */
	ProgressDialog myDialog = null;
	/**
	 * Created in onCreate before the init hooks run, so query() returns null if called before
	 * onCreate.
	 */
	AQuery query = null;
	LayoutInflater inflater;
	NetBroadcastReceiver nc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removing the title must happen before any content view is set, so it comes before the
		// hooks in which subclasses usually set their layouts.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		applyKitKatTranslucency(R.color.CAE2011);
		setTranslucentStatus(true);
		this.query = new AQuery(this);

		// The hooks run after query is built, so subclasses may use query() inside any of them.
		this.initCon();
		this.initView();
		this.initAdapter();
		this.initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An ended screen leaves the application's list, which would otherwise keep it for good.
		ThisApplication.getInstance().removeActivity(this);
	}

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

	/**
	 * 透明状态栏
	 * 
	 * @param color 状态栏颜色R.color.setcolor
	 */
	public void applyKitKatTranslucency(int color) {
		// Tinting is applied only on KitKat or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager mTintManager = new SystemBarTintManager(this);
			mTintManager.setStatusBarTintEnabled(true);
			mTintManager.setNavigationBarTintEnabled(true);
			mTintManager.setTintColor(getResources().getColor(color));
		}
	}

	@SuppressLint("InlinedApi")
	public void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// The bit is OR-ed in or masked out so the window's other flags keep their values.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * 颜色
	 * 
	 * @param color 颜色R.color.setcolor
	 */
	public void setStatuColor(int color) {
		applyKitKatTranslucency(color);
		setTranslucentStatus(true);
	}

	/**
	 * Returns false for a null context or when there is no active network; otherwise true only if
	 * that network is connected or connecting and also available.
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isConnectedOrConnecting() && mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 自定义Toast
	 * 
	 * @param str
	 *            内容
	 */
	@SuppressLint("InflateParams")
	public void toaButtomCustom(String str) {
		// A new toast layout is inflated on every call, so each message gets its own view with
		// white text.
		View view = getLayout().inflate(R.layout.toast, null);
		TextView textView = (TextView) view.findViewById(R.id.text);
		textView.setText(str);
		textView.setTextColor(getResources().getColor(R.color.CFFFFFF));
		if (toast == null) {
			toast = new Toast(this);
			toast.setGravity(Gravity.BOTTOM, 0, 200);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(view);
			toast.show();
			toast = null;
		}
	}

	/**
	 * 顶部Toast
	 * 
	 * @param StrId
	 *            内容id
	 */
	public void toaTopStr(int StrId) {
		Toast toast = Toast.makeText(this, getResources().getString(StrId), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 20);
		toast.show();
	}

	/**
	 * 中间小Toast
	 * 
	 * @param StrId
	 *            内容id
	 */
	public void toaCenterStr(int StrId) {
		Toast toast = Toast.makeText(this, getResources().getString(StrId), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 顶部Toast
	 * 
	 * @param message
	 *            内容
	 */
	public void toaTopStr(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 20);
		toast.show();
	}

	/**
	 * 中间小Toast
	 * 
	 * @param message
	 *            内容
	 */
	public void toaCenterStr(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * progressDialog(提示)
	 * 
	 * @param message
	 *            内容
	 */
	@SuppressLint("InlinedApi")
	public void showProgressDialog(String message) {
		// Reusing the existing dialog means a second call changes the message instead of stacking
		// a new dialog.
		if (myDialog == null) {
			myDialog = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
		}
		myDialog.setMessage(message);
		// Touches outside cannot dismiss it, so it stays until hideProgressDialog is called.
		myDialog.setCanceledOnTouchOutside(false);
		myDialog.show();
	}

	/**
	 * progressDialog(结束)
	 */
	public void hideProgressDialog() {
		if (myDialog != null) {
			myDialog.dismiss();
			// Clearing the field makes the next showProgressDialog build a fresh dialog.
			myDialog = null;
		}
	}

	/**
	 * str(获取strings.xml字符串)
	 * 
	 * @param StrId
	 *            内容id
	 */
	public String str(int StrId) {
		return getResources().getString(StrId);
	}

	/**
	 * http工具类
	 */
	public HttpUtils http() {
		return ThisApplication.getInstance().http();
	}

	/**
	 * json转实体类
	 */
	public Gson gson() {
		return ThisApplication.getInstance().getGson();
	}

	/**
	 * Query类
	 */
	public AQuery query() {
		return query;
	}

	/**
	 * 布局加载类
	 */
	public LayoutInflater getLayout() {
		return LayoutInflater.from(this);
	}

	/**
	 * 获取User存储数据
	 * 
	 */
	/* 设备标识 */
	public String getDevice() {
		return ThisApplication.getInstance().getDevice();
	}

	/* 手机号 */
	public String getPhone() {
		// Each getter returns an empty string when the key has never been stored, for example
		// before login or after the preferences are cleared on forced logout.
		return ThisApplication.getInstance().getUserSp().getString("phone_num", "");
	}

	/* token值 */
	public String getToken() {
		return ThisApplication.getInstance().getUserSp().getString("token_id", "");
	}

	/* 登录类型 */
	public String getLoginType() {
		return ThisApplication.getInstance().getUserSp().getString("login_type", "");
	}

	/* 客户名称 */
	public String getAddName() {
		return ThisApplication.getInstance().getUserSp().getString("addr_name", "");
	}

	/* 联系电话 */
	public String getAddPhone() {
		return ThisApplication.getInstance().getUserSp().getString("addr_phone", "");
	}

	/* 地址 */
	public String getAaddress() {
		return ThisApplication.getInstance().getUserSp().getString("address", "");
	}

	/* 版本 */
	public String getAppNo() {
		return ThisApplication.getInstance().getAppNum();
	}

	/* 主题 */
	public String getToppic() {
		return ThisApplication.getInstance().getUserSp().getString("toppic", "");
	}

	public String getRlegal() {
		return ThisApplication.getInstance().getUserSp().getString("rlegal", "");
	}

	/* 报修地址 */
	public String getRepairAddress() {
		return ThisApplication.getInstance().getUserSp().getString("repair_address", "");
	}

	/* 报修名称 */
	public String getRepairName() {
		return ThisApplication.getInstance().getUserSp().getString("repair_name", "");
	}

	/* 报修联系方式 */
	public String getRepairContact() {
		return ThisApplication.getInstance().getUserSp().getString("repair_contact", "");
	}

	/* 用户名 */
	public String getUserName() {
		return ThisApplication.getInstance().getUserSp().getString("userName", "");
	}

	/**
	 * 接口地址
	 * 
	 * @param strId
	 *            接口路径id
	 */
	public String url(int strId) {
		// Base URL and path resource are joined with no separator added, so one of the two must
		// supply the slash.
		StringBuffer bu = new StringBuffer();
		bu.append(ThisApplication.getInstance().getUrl())
				.append(getResources().getString(strId));
		return bu.toString();
	}

	/**
	 * 价格格式
	 */
	public String price(double price) {
		StringBuffer buffer = new StringBuffer();
		// The double is appended in Java's default form, so price(12.5) gives "￥12.5" and
		// price(10) gives "￥10.0".
		buffer.append("￥").append(price);
		return buffer.toString();
	}

	public String price(String str) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("￥").append(str);
		return buffer.toString();
	}

	/**
	 * 括号格式
	 */
	public String StrBindingBracket(String str) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("(").append(str).append(")");
		return buffer.toString();
	}

	/**
	 * count格式
	 */
	public String count(int count) {
		StringBuffer buffer = new StringBuffer();
		// For example count(3) gives "共3件".
		buffer.append("共").append(String.valueOf(count)).append("件");
		return buffer.toString();
	}

	public String count(String str) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("共").append(String.valueOf(str)).append("件");
		return buffer.toString();
	}

	/**
	 * count格式*单价
	 */
	public String countPricr(String price, String count) {
		StringBuffer buffer = new StringBuffer();
		// For example countPricr("9.9", "2") gives "￥9.9×2".
		buffer.append("￥").append(price).append("×").append(count);
		return buffer.toString();
	}

	/**
	 * count格式
	 */
	public String countx(String count) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("x").append(count);
		return buffer.toString();
	}

	/**
	 * 验证手机号码
	 * 
	 * @param mobiles
	 *            手机号 return
	 */
	public boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits: a listed three-digit prefix followed by eight digits. For
		// example "13812345678" matches, while "12012345678" fails on the prefix and a 10-digit
		// number fails on length. The pattern is compiled again on every call.
		Pattern p = Pattern.compile("^(13[0-9]|14[57]|15[0-35-9]|17[6-8]|18[0-9])[0-9]{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * json解析 jutilsListener(接口)
	 */
	public void jsonUtils(String data, final JsonUtilsListener jutilsListener) {
		try {
			JSONObject object = new JSONObject(data);
			// A missing "flag" or "result" key throws JSONException and lands in the catch below,
			// the same as malformed text.
			if (object.getString("flag").equals("0")) {
				jutilsListener.onSuccess();
			} else {
				// Every reply without flag "0" is logged to the local database under this screen's
				// simple class name before it is routed.
				DBManger.getInstance(this).addLogCat(getClass().getSimpleName(), data);
				final String result = object.getString("result");
				// On this result code neither listener method runs; the user only sees the
				// re-login dialog.
				if (result.equals("999999")) {
					CustomDialogOrthrLoginAlert.showDialog(this, "当前登录已失效,请重新登陆!",
							new OnCallbackListener() {
								@Override
								public void onConfrim() {
									// Confirming wipes the stored user preferences, logs out of
									// the application, opens the login screen and then logs out of
									// the chat SDK. The chat logout callbacks are empty, so its
									// outcome is not checked.
									ThisApplication.getInstance().getUserSp().edit().clear()
											.commit();
									ThisApplication.getInstance().logout();
									startActivity(new Intent(BaseActivity.this,
											LoginActivity.class));
									DemoHXSDKHelper.getInstance().logout(true, new EMCallBack() {
										@Override
										public void onSuccess() {
										}

										@Override
										public void onProgress(int progress, String status) {
										}

										@Override
										public void onError(int code, String message) {
										}
									});
								}
							});
				} else {
					// Any other non-zero reply passes the server's result string to the caller.
					jutilsListener.onFailure(result);
				}
			}
		} catch (JSONException e) {
			// For unparseable replies neither listener method is called; the text is logged and a
			// generic server-error toast is shown.
			e.printStackTrace();
			System.out.println("服务器出现异常(JSON异常)" + e.getMessage());
			DBManger.getInstance(this).addLogCat(getClass().getSimpleName(), data);
			toaButtomCustom("服务器异常");
		}
	}

	/**
	 * 创建消息
	 */
	public Message msg(int num) {
		Message message = new Message();
		// The caller's number goes into what, so a Handler can switch on it.
		message.what = num;
		return message;
	}

	/**
	 * 判断sd卡是否存在
	 */
	public boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 窗体透明度
	 */
	public void bgAfalf(float alpha) {
		LayoutParams pm = getWindow().getAttributes();
		// Applies to the whole window, from 0 (fully transparent) to 1 (opaque).
		pm.alpha = alpha;
		getWindow().setAttributes(pm);
	}

	/**
	 * 获取时间
	 */
	@SuppressLint("SimpleDateFormat")
	public String getTimes() {
		// Gives year, month, day, 24-hour time and the full weekday name, separated by spaces, in
		// the default locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy MM dd HH:mm EEEE");
		return format.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * 获取最新版本
	 */
	public void httpAppVersion() {
		RequestParams pm = new RequestParams();
		pm.addHeader("Accept", "image/gif.image/jpeg.*/*");
		// The server receives the device identifier and the current app version number; its reply
		// goes to dataHttpAppVersion.
		pm.addBodyParameter("device", getDevice());
		pm.addBodyParameter("appver", getAppNo());
		http().send(HttpMethod.POST, url(R.string.httpAppVersion), pm,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dataHttpAppVersion(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure closes the shared custom progress dialog and shows the
						// network-error string.
						CustomProgressDialog.dismss();
						toaButtomCustom(getResources().getString(R.string.netWorkErrors));
					}

				});
	}

	/**
	 * 获取最新版本(回调)
	 */
	public void dataHttpAppVersion(final String data) {
		jsonUtils(data, new JsonUtilsListener() {
			@Override
			public void onSuccess() {
				try {
					// jsonUtils checks only the flag, so the reply is parsed again here. Its
					// "result" field is itself a JSON string that needs a second parse.
					JSONObject object = new JSONObject(data);
					JSONObject result = new JSONObject(object.getString("result"));
					String vernumber = result.getString("vernumber");
					String apppath = result.getString("apppath");
					final StringBuffer bu = new StringBuffer();
					// The download address is the base URL followed by the server's apppath.
					bu.append(ThisApplication.getInstance().getUrl()).append(apppath);
					// The update dialog appears only when the server's version number is above 7;
					// otherwise the check ends silently.
					if (Integer.parseInt(vernumber) > 7) {
						CustomDialogUpdataAppVersion.showDialog(BaseActivity.this, "当前版本太旧,请更新!",
								new OnUpdataAppVersionCallbackListener() {
									@Override
									public void onConfrim() {
										// On Wi-Fi the download starts at once. On any other
										// connection the user must confirm mobile data first, and
										// declining either dialog closes this screen.
										if (isWifi(BaseActivity.this)) {
											xUtilsHttpUtilDonLoadFile(bu.toString());
										} else {
											CustomDialogIsNet.showDialog(BaseActivity.this,
													"当前连接为移动数据是否继续下载？", new OnUpdataIsNetListener() {
														@Override
														public void onConfrim() {
															xUtilsHttpUtilDonLoadFile(bu.toString());
														}
														@Override
														public void onCancel() {
															finish();
														}
													});
										}
									}
									@Override
									public void onCancel() {
										finish();
									}
								});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(String data) {
			}
		});
	}

	/**
	 * http下载文件工具类
	 * 
	 * @param downLoadUrl
	 *            下载路径
	 */
	@SuppressLint("InlinedApi")
	public void xUtilsHttpUtilDonLoadFile(String downLoadUrl) {
		// The current time in milliseconds goes into the path, so each download gets its own
		// folder under /sdcard/xUtils.
		final File filepath = new File("/sdcard/xUtils/"
				+ System.currentTimeMillis() + "/cpl.apk");
		if (!filepath.exists()) {
			filepath.mkdir();
		}
		// Not cancelable, so the dialog stays up until the download succeeds or fails.
		final ProgressDialog dialog = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
		dialog.setCancelable(false);
		dialog.setTitle("下载中");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		HttpUtils http = new HttpUtils();
		// The two true flags are xUtils' auto-resume and auto-rename options for the target file.
		http.download(downLoadUrl, filepath.getPath(), true, true, new RequestCallBack<File>() {
			@Override
			public void onStart() {
				dialog.show();
			}

			@Override
			public void onLoading(long total, long current,boolean isUploading) {
				// Called repeatedly during transfer; the byte counts are cast to int for the
				// horizontal bar.
				dialog.setMax((int) total);
				dialog.setProgress((int) current);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				dialog.dismiss();
				// The screen closes first, then the downloaded file is handed to the package
				// installer through a file URI with the APK MIME type.
				finish();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + filepath.toString()),"application/vnd.android.package-archive");
				startActivity(intent);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				// On failure the screen also closes, after which the retry-later toast is shown.
				finish();
				toaButtomCustom("更新失败,请稍候重试");
			}
		});
	}

	/**
	 * Callback for jsonUtils: onSuccess runs for flag "0", and onFailure gets the server's result
	 * string for any other code except the forced re-login one.
	 */
	public interface JsonUtilsListener {
		/** 加载成功 **/
		public void onSuccess();

		/** 加载失败 **/
		public void onFailure(String data);
	}

	/** 判断wifi连接状态 **/
	public boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Returns true only when the active network is Wi-Fi; no active network counts as false.
		if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

}
