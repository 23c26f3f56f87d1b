/*
 * Lets any code trigger a refresh on one listener held statically; setting a new listener replaces
 * the old one, and passing null clears it.
 */
package com.valrivik.init;

public class OnRefreshAlreadyOfferActivity {
    public static OnCountRefreshListener onRefreshListener = null;
    public static void setOnRefreshListener(OnCountRefreshListener onRefreshListener) {
        OnRefreshAlreadyOfferActivity.onRefreshListener = onRefreshListener;
    }
    public interface OnCountRefreshListener {
         void onRefresh();
    }
    public static void refresh() {
        // Refresh is ignored while no listener is set.
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }
}
