/*
 * Holds process-wide state for the app: onCreate publishes the instance in a static field, creates
 * one shared HttpUtils and Gson, opens two private preference files and initializes the chat
 * helper. Other code reaches all of this through getInstance(), which returns null until onCreate
 * has run. It also tracks registered activities so logout and exit can finish them, forwards chat
 * login credentials to the helper, and holds order and payment screen references plus three groups
 * of four mutually exclusive flags.
 */
package com.valrivik.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class ThisApplication extends Application {

	public static ThisApplication application;
	
	/**
	 * APP SP
	 */
	private SharedPreferences initPreferences,userSp;
	
	/**
	 * HttpUtils
	 */
	private HttpUtils http;
	
	/**
	 * Gson
	 */
	private Gson gson;
	
	/**
	 * version
	 */
	private String appver = "1.4.0";

	/**
	 * device
	 */
	private final String device = "0";
	
	/**
	 * url
	 */
	private String url = "http://ga.autoparts.example";

	
	/**
	 * 支付结果跳转到主页
	 */
	private int PayResultActivityToMainActivity = 0;
	
	public String getUrl() {
		return url;
	}

	public int getPayResultActivityToMainActivity() {
		return PayResultActivityToMainActivity;
	}
	
	public void setPayResultActivityToMainActivity(int flag) {
		this.PayResultActivityToMainActivity = flag;
	}
	
	// EMChat
	
	public static Context applicationContext;
	
	public static String currentUserNick = "";
	
	/**
	 * Created when the class loads, before any Application exists; it only becomes usable after
	 * onInit runs in onCreate.
	 */
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
	
	public final String PREF_USERNAME = "username";
	
	@Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the other fields are built; getInstance() returns null until this line
        // has run.
        application = this;
        http = new HttpUtils();
        gson = new Gson();
        
        // Both files are private to the app; getSp returns initXML and getUserSp returns
        // userSpXML.
        initPreferences = getSharedPreferences("initXML", MODE_PRIVATE);
        userSp = getSharedPreferences("userSpXML", MODE_PRIVATE);
        // Runs on every process start, so the stored id is reset to "1" each launch; commit writes
        // synchronously before onCreate continues.
        userSp.edit().putString("id", "1").commit();
        
        hxSDKHelper.onInit(this);
    }
	
	public static ThisApplication getInstance() {
		return application;
	}
	
	/**
	 * Activities that called addActivity, until they are destroyed (BaseActivity.onDestroy).
	 */
	private List<Activity> list = new ArrayList<Activity>();
	 
	public void addActivity(Activity activity) {
		list.add(activity);
	}

	public void removeActivity(Activity activity) {
		list.remove(activity);
	}
	 
	/**
	 * Finishes each registered activity but leaves the list and the process alone; entries
	 * disappear only when removeActivity is called for them.
	 */
	public void logout() {
		for (Activity activity : list)
			activity.finish();
	}
	
	// exit
	
	public void exit(){
		// Same loop as logout, then System.exit(0) ends the whole process with status 0.
		for (Activity activity : list)
			activity.finish();
		System.exit(0);
	} 
	
	/**
	 * get Sp
	 * @return
	 */
	public SharedPreferences getSp(){
		return initPreferences;
	}
	
	/**
	 * get UserSP
	 * @return
	 */
	public SharedPreferences getUserSp(){
		return userSp;
	}
	
	/**
	 * Application HttpUtils
	 * @return
	 */
	public HttpUtils http(){
		return http;
	}
	
	/**
	 * Gson
	 * @return
	 */
	public Gson getGson(){
		return gson;
	}
	
	/**
	 * 获取APP 版本
	 * @return
	 */
	public String getAppNum(){
		return appver;
	}
	
	/**
	 * 获取设备
	 * @return
	 */
	public String getDevice(){
		return device;
	}

	/**
	 * 环信UID
	 * @return
	 */
	public String getUserName() {
		// Credentials live in the chat helper, not in this class; these four methods only
		// delegate.
		return hxSDKHelper.getHXId();
	}

	/**
	 * 环信pwd
	 * @return
	 */
	public String getPassword() {
		return hxSDKHelper.getPassword();
	}
	
	/**
	 * 设置uid
	 * @param username
	 */
	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	/**
	 * 设置pwd
	 * @param pwd
	 */
	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}
	
	/**
	 * 退出登录,清空数据
	 * @param isGCM
	 * @param emCallBack
	 */
	public void hxlogout(boolean isGCM, final EMCallBack emCallBack) {
		hxSDKHelper.logout(isGCM, emCallBack);
	}
	
	/**
	 * tab 选项卡
	 */
	private boolean tabFag1 = false,tabFag2 = false,tabFag3 = false,tabFag4 = false;
	
	public boolean getTabFag1(){
		return tabFag1;
	}
	
	public boolean getTabFag2(){
		return tabFag2;
	}
	
	public boolean getTabFag3(){
		return tabFag3;
	}
	
	public boolean getTabFag4(){
		return tabFag4;
	}
	
	/**
	 * Clears all four flags, then sets at most one: selectTabFag(3) leaves only tabFag3 true,
	 * while 0 or 5 leaves all four false. setOFag and setEnquiryFag follow the same rule for their
	 * own flags.
	 */
	public void selectTabFag(int num){
		tabFag1 = false;
		tabFag2 = false;
		tabFag3 = false;
		tabFag4 = false;
		switch (num) {
		case 1:
			tabFag1 = true;
			break;
		case 2:
			tabFag2 = true;
			break;
		case 3:
			tabFag3 = true;
			break;
		case 4:
			tabFag4 = true;
			break;
		}
	}
	
	/**
	 * 待支付订单ID
	 */
	public String OrderNumber = null;
	
	/**
	 * Null until setOrderNumber stores the pending order id.
	 */
	public String getNewPayOrderNumber(){
		return OrderNumber;
	}
	
	public void setOrderNumber(String no){
		OrderNumber = no;
	}
	
	/**
	 * payT选择支付方式界面
	 */
	public Activity selectPayActivity = null;
	
	public void setSelectPayActivity(Activity mactivity){
		this.selectPayActivity = mactivity;
	}
	
	public void finishSelectPayActivity(){
		// Needs setSelectPayActivity to have run first, as the field starts null;
		// finishOrderListActivity below instead skips a null reference.
		selectPayActivity.finish();
	}
	
	public Activity OrderListActivty = null;
	
	public void setOrderListActivity(Activity oActivty){
		this.OrderListActivty = oActivty;
	}
	
	public void finishOrderListActivity(){
		if(OrderListActivty != null){
			OrderListActivty.finish();
		}
	}
	
	public Activity getOrderListActivty(){
		return OrderListActivty;
	}
	
	/**
	 * 记录订单列表的状态选项卡
	 */
	private boolean oFag1 = false,oFag2 = false,oFag3 = false,oFag4 = false;
	
	public boolean getOFag1(){
		return oFag1;
	}
	
	public boolean getOFag2(){
		return oFag2;
	}
	
	public boolean getOFag3(){
		return oFag3;
	}
	
	public boolean getOFag4(){
		return oFag4;
	}
	
	public void setOFag(int num){
		oFag1 = false;
		oFag2 = false;
		oFag3 = false;
		oFag4 = false;
		switch (num) {
		case 1:
			oFag1 = true;
			break;
		case 2:
			oFag2 = true;
			break;
		case 3:
			oFag3 = true;
			break;
		case 4:
			oFag4 = true;
			break;
		}
	}
	
	private boolean eFag1 = false,eFag2 = false,eFag3 = false,eFag4 = false;
	
	public boolean getEFag1(){
		return eFag1;
	}
	
	public boolean getEFag2(){
		return eFag2;
	}
	
	public boolean getEFag3(){
		return eFag3;
	}
	
	public boolean getEFag4(){
		return eFag4;
	}
	
	public void setEnquiryFag(int num){
		eFag1 = false;
		eFag2 = false;
		eFag3 = false;
		eFag4 = false;
		switch (num) {
		case 1:
			eFag1 = true;
			break;
		case 2:
			eFag2 = true;
			break;
		case 3:
			eFag3 = true;
			break;
		case 4:
			eFag4 = true;
			break;
		}
	}
}
