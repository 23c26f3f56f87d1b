/*
 * Holds one load listener statically and passes each loadData call to it; a later registration
 * replaces the earlier one.
 */
package com.valrivik.init;

public class NetDataCarSeries {
    public static OnCarSeriesNetDataListener onCarSeriesNetDataListener = null;
    public static interface OnCarSeriesNetDataListener {
        void loadData();
    }
    public static void setOnFragNetDataListener(OnCarSeriesNetDataListener onCarSeriesNetDataListener) {
        NetDataCarSeries.onCarSeriesNetDataListener = onCarSeriesNetDataListener;
    }
    public static void loadData() {
        // Calls made before registration are lost.
        if (onCarSeriesNetDataListener != null){
            onCarSeriesNetDataListener.loadData();
        }
    }
}
