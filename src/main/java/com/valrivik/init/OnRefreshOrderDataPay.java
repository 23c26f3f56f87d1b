/*
 * Delivers refresh requests to one statically held listener, so the caller needs no reference to
 * it.
 */
package com.valrivik.init;

public class OnRefreshOrderDataPay {
    public static OnOrderPayNetDataListener onOPNDListener = null;
    public static void setOnRefreshListener(OnOrderPayNetDataListener onOPNDListener) {
        OnRefreshOrderDataPay.onOPNDListener = onOPNDListener;
    }
    public interface OnOrderPayNetDataListener {
        void onRefreshOrderPayData();
    }
    public static void refresh() {
        // Ignored when no listener is registered.
        if (onOPNDListener != null) {
            onOPNDListener.onRefreshOrderPayData();
        }
    }
}
