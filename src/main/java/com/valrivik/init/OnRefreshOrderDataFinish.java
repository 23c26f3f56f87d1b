/*
 * One static listener receives each refresh call; set it with setOnRefreshListener, or pass null
 * to stop delivery.
 */
package com.valrivik.init;

public class OnRefreshOrderDataFinish{
    public static OnOrderFinishNetDataListener onOAFNDListener = null;
    public static void setOnRefreshListener(OnOrderFinishNetDataListener onOAFNDListener) {
        OnRefreshOrderDataFinish.onOAFNDListener = onOAFNDListener;
    }
    public interface OnOrderFinishNetDataListener {
         void onRefreshOrderFinishData();
    }
    public static void refresh() {
        // When no listener is set, the call is ignored.
        if (onOAFNDListener != null) {
            onOAFNDListener.onRefreshOrderFinishData();
        }
    }
}
