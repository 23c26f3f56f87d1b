/*
 * Routes loadData calls to the single listener stored in a static field, which
 * setOnFragNetDataListener overwrites on every call.
 */
package com.valrivik.init;

public class NetDataCarType {
    public static OnCarTypeNetDataListener onCarTypeNetDataListener = null;
    public static interface OnCarTypeNetDataListener {
        void loadData();
    }
    public static void setOnFragNetDataListener(OnCarTypeNetDataListener onCarTypeNetDataListener) {
        NetDataCarType.onCarTypeNetDataListener = onCarTypeNetDataListener;
    }
    public static void loadData() {
        // The null check makes a call without a registered listener do nothing.
        if (onCarTypeNetDataListener != null){
            onCarTypeNetDataListener.loadData();
        }
    }
}
