/*
 * Keeps one listener in a static field and calls its refresh method each time refresh runs;
 * registering again replaces it.
 */
package com.valrivik.init;

public class OnRefreshOrderDataSendShop {
    public static OnOrderSendShopNetDataListener onOSSNDListener = null;
    public static void setOnRefreshListener(OnOrderSendShopNetDataListener onOSSNDListener) {
        OnRefreshOrderDataSendShop.onOSSNDListener = onOSSNDListener;
    }
    public interface OnOrderSendShopNetDataListener {
        void onRefreshOrderSendShopData();
    }
    public static void refresh() {
        // A refresh with no listener set is dropped.
        if (onOSSNDListener != null) {
            onOSSNDListener.onRefreshOrderSendShopData();
        }
    }
}
