/*
 * Routes refresh to the listener most recently passed to setOnRefreshListener, which is kept in a
 * static field.
 */
package com.valrivik.init;

public class OnRefreshOrderDataGetShop {
    public static OnOrderGetShopNetDataListener onOGSNDListener = null;
    public static void setOnRefreshListener(OnOrderGetShopNetDataListener onOGSNDListener) {
        OnRefreshOrderDataGetShop.onOGSNDListener = onOGSNDListener;
    }
    public interface OnOrderGetShopNetDataListener {
        void onRefreshOrderGetShopData();
    }
    public static void refresh() {
        // With no listener there is no call, and nothing is stored for later.
        if (onOGSNDListener != null) {
            onOGSNDListener.onRefreshOrderGetShopData();
        }
    }
}
