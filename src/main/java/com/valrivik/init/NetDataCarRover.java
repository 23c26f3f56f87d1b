/*
 * Triggers a load on one listener registered in a static field, so other code can request it
 * without holding the listener.
 */
package com.valrivik.init;

public class NetDataCarRover {
    public static OnCarRoverNetDataListener onCarRoverNetDataListener = null;
    public static interface OnCarRoverNetDataListener {
        void loadData();
    }
    public static void setOnFragNetDataListener(OnCarRoverNetDataListener onCarRoverNetDataListener) {
        NetDataCarRover.onCarRoverNetDataListener = onCarRoverNetDataListener;
    }
    public static void loadData() {
        // With no listener the request is dropped, not queued.
        if (onCarRoverNetDataListener != null){
            onCarRoverNetDataListener.loadData();
        }
    }
}
