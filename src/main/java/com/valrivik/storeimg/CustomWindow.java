/*
 * Builds a popup anchored at the bottom of the screen with take-photo, local-photo and cancel
 * buttons, and routes each choice to a caller-supplied listener. The popup is kept in one static
 * field, so each showWindow call replaces it, and the click handlers read whichever popup is
 * current. Touches outside the popup and focus are enabled so it can be closed from outside. Every
 * dismissal reaches the listener's onDismiss.
 */
package com.valrivik.storeimg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.valrivik.auto.R;

/**
 * 选择相册弹出框
 *
 */
public class CustomWindow {
	/**
	 * Shared by all calls. The handlers read this field rather than a local, so they act on the
	 * most recently built popup.
	 */
	private static PopupWindow window;

	@SuppressLint("InflateParams")
	public static PopupWindow showWindow(final Context context, View rootView,
			final OnWindowCallbackListener callback) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.store_popupwindow_buttom, null);
		window = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		// A background drawable, transparent here, is set so that touches outside the popup can
		// dismiss it.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				callback.onDismiss(window);
			}
		});
		view.findViewById(R.id.tv_takephotos).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The listener runs before the dismissal, so takePhoto is called ahead of
						// onDismiss.
						callback.takePhoto();
						if (null != window && window.isShowing())
							window.dismiss();
					}
				});
		view.findViewById(R.id.tv_bendiphotos).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callback.localPhoto();
						if (null != window && window.isShowing())
							window.dismiss();
					}
				});
		// Cancel only dismisses the popup; the dismiss listener then reports the close through
		// onDismiss.
		view.findViewById(R.id.tv_canle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != window && window.isShowing())
							window.dismiss();
					}
				});
		// A freshly built popup is not yet showing, so it is placed at the bottom of rootView's
		// window with no offset, and onShow follows.
		if (!window.isShowing()) {
			window.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			callback.onShow();
		} else {
			window.dismiss();
		}
		return window;
	}

	/**
	 * onShow runs after display, onDismiss runs on any close, and takePhoto or localPhoto runs
	 * just before the popup closes.
	 */
	public interface OnWindowCallbackListener {
		public void onShow();

		public void onDismiss(PopupWindow window);

		public void takePhoto();

		public void localPhoto();

		public void canle();
	}
}
