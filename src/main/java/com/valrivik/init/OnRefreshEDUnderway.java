/*
 * Passes each refresh call to the one listener set through setOnRefreshListener, which is held in
 * a static field for callers anywhere.
 */
package com.valrivik.init;

public class OnRefreshEDUnderway {
    public static OnEnquiryUnderwayNetDataListener onEUNDListener = null;
    public static void setOnRefreshListener(OnEnquiryUnderwayNetDataListener onEUNDListener) {
        OnRefreshEDUnderway.onEUNDListener = onEUNDListener;
    }
    public interface OnEnquiryUnderwayNetDataListener {
         void onRefreshEnquiryUnderwayData();
    }
    public static void refresh() {
        // Skipped when no listener is set.
        if (onEUNDListener != null) {
            onEUNDListener.onRefreshEnquiryUnderwayData();
        }
    }
}
