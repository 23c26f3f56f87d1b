package com.valrivik.tools;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 系统栏着色: gives the status bar and the navigation bar, each when enabled, the tint colour. Only
 * Android 5.0 and later let the window colour its bars; older versions keep theirs.
 */
public class SystemBarTintManager {

	private Window mWindow;
	private boolean mStatusBarTintEnabled;
	private boolean mNavBarTintEnabled;

	public SystemBarTintManager(Activity activity) {
		mWindow = activity.getWindow();
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintEnabled = enabled;
	}

	public void setNavigationBarTintEnabled(boolean enabled) {
		mNavBarTintEnabled = enabled;
	}

	/**
	 * Enable the bars first: the colour goes only to bars enabled at this call, and enabling one
	 * later repaints nothing.
	 */
	public void setTintColor(int color) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		if (mStatusBarTintEnabled || mNavBarTintEnabled) {
			// Without this flag the window does not draw the bar colours set below.
			mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
		if (mStatusBarTintEnabled) {
			mWindow.setStatusBarColor(color);
		}
		if (mNavBarTintEnabled) {
			mWindow.setNavigationBarColor(color);
		}
	}
}
