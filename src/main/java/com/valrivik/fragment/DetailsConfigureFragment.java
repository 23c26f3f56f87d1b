/*
 * Fills five text views with runtime settings: the device and interface version reported by
 * ThisApplication, its URL prefix, the EASEMOB_APPKEY entry from the application's manifest
 * meta-data, and the app's version code and name. All the work happens once in initCon. initCon
 * calls the three helper methods for the values that need a PackageManager lookup.
 */
package com.valrivik.fragment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrivik.app.ThisApplication;
import com.valrivik.auto.R;
import com.valrivik.base.BaseFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 运行环境配置Fragment
 */
public class DetailsConfigureFragment extends BaseFragment {

	@ViewInject(R.id.tv_1)
	private TextView tv_1;
	
	@ViewInject(R.id.tv_2)
	private TextView tv_2;
	
	@ViewInject(R.id.tv_3)
	private TextView tv_3;
	
	@ViewInject(R.id.tv_4)
	private TextView tv_4;
	
	@ViewInject(R.id.tv_5)
	private TextView tv_5;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_detaisl_appconfigure, container, false);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initCon() {
		super.initCon();
		// Each line gets its own buffer; setText receives an immutable String from toString, so
		// clearing the buffer afterwards leaves the shown text unchanged.
		StringBuffer deviceBuffer = new StringBuffer();
		deviceBuffer.append("服务器接口设备号:").append(ThisApplication.getInstance().getDevice());
		tv_1.setText(deviceBuffer.toString());
		deviceBuffer.delete(0, deviceBuffer.length());
		StringBuffer apiVersionBuffer = new StringBuffer();
		apiVersionBuffer.append("服务器接口版本号:").append(ThisApplication.getInstance().getAppNum());
		tv_2.setText(apiVersionBuffer.toString());
		apiVersionBuffer.delete(0, apiVersionBuffer.length());
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("服务器地址前缀:").append(ThisApplication.getInstance().getUrl());
		tv_3.setText(urlBuffer.toString());
		urlBuffer.delete(0, urlBuffer.length());
		StringBuffer keyBuffer = new StringBuffer();
		// The activity serves as the Context for the meta-data lookup.
		keyBuffer.append("环信服务器KEY:").append(getMainKey(getActivity()));
		tv_4.setText(keyBuffer.toString());
		StringBuffer appVersionBuffer = new StringBuffer();
		appVersionBuffer.append("APP:版本号:").append(getVersionCode()).append("  版本名称:").append(getVersionName());
		tv_5.setText(appVersionBuffer.toString());
	}

	/**
	 * 获取环信KEY
	 */
    public String getMainKey(Context ctx){
        String packageName = ctx.getPackageName();
        PackageManager packageManager = ctx.getPackageManager();
        ApplicationInfo applicationInfo;
        // Stays the empty string when the package is not found or the application has no meta-data
        // bundle.
        String key = "";
        try {
            // GET_META_DATA is required for applicationInfo.metaData to be filled in at all.
            applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle bd = applicationInfo.metaData;
            if (bd != null) {
                // Whatever object is stored under this key is turned into text with toString().
                key = bd.get("EASEMOB_APPKEY").toString();
            }
        } catch (NameNotFoundException e) {
        }
        return key;
    }
    
    /**
     * 获取版本号名称
     */
	public String getVersionName()  {  
	    String versionName = null;  
	    try {  
	        // The package is looked up by the literal name "com.valrivik.auto", not by
	        // getPackageName(). If it is not found, null is returned and append() writes "null".
	        PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo("com.valrivik.auto", PackageManager.GET_CONFIGURATIONS);  
	        versionName = pinfo.versionName;  
	    } catch (NameNotFoundException e) {  
	        e.printStackTrace();  
	    }  
	    return versionName;  
	}  
	
	/**
	 * 获取版本号标识
	 */
	public String getVersionCode()  {  
	    // Uses the same lookup as getVersionName; the int versionCode becomes text, and null comes
	    // back when the lookup fails.
	    String versionCode = null;  
	    try {  
	        PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo("com.valrivik.auto", PackageManager.GET_CONFIGURATIONS);  
	        versionCode = String.valueOf(pinfo.versionCode);
	    } catch (NameNotFoundException e) {  
	        e.printStackTrace();  
	    }  
	    return versionCode;  
	}  
}
