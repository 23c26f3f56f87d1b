/*
 * Calls the registered listener's shopData method on each refreshData call; the listener is static
 * and overwritten by each registration.
 */
package com.valrivik.init;

public class OnRefreshShopData {
    public static OnRefreshShopDataListener onRefreshShopData = null;
    public static interface OnRefreshShopDataListener {
        void shopData();
    }
    public static void setOnRefreshShopDataListener(OnRefreshShopDataListener onRefreshShopData) {
        OnRefreshShopData.onRefreshShopData = onRefreshShopData;
    }
    public static void refreshData() {
        // Does nothing until a listener is set.
        if (onRefreshShopData != null) {
            onRefreshShopData.shopData();
        }
    }
}
