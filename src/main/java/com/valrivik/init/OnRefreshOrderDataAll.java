/*
 * Forwards refresh to one listener stored in a static field; a new registration overwrites the
 * previous one.
 */
package com.valrivik.init;

public class OnRefreshOrderDataAll {
    public static OnOrderAllNetDataListener onOANDListener = null;
    public static void setOnRefreshListener(OnOrderAllNetDataListener onOANDListener) {
        OnRefreshOrderDataAll.onOANDListener = onOANDListener;
    }
    public interface OnOrderAllNetDataListener {
         void onRefreshOrderAllData();
    }
    public static void refresh() {
        // Does nothing while no listener is set.
        if (onOANDListener != null) {
            onOANDListener.onRefreshOrderAllData();
        }
    }
}
