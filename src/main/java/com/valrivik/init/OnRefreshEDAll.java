/*
 * Calls the registered listener's refresh method whenever refresh runs; the listener lives in a
 * static field shared by all callers.
 */
package com.valrivik.init;

public class OnRefreshEDAll {
    public static OnEnquiryNetAllDataListener onEnquiryNetAllDataListener = null;
    public static void setOnRefreshListener(OnEnquiryNetAllDataListener onEnquiryNetAllDataListener) {
        OnRefreshEDAll.onEnquiryNetAllDataListener = onEnquiryNetAllDataListener;
    }
    public interface OnEnquiryNetAllDataListener {
         void onRefreshEnquiryAllData();
    }
    public static void refresh() {
        // If no listener is registered, nothing happens.
        if (onEnquiryNetAllDataListener != null) {
            onEnquiryNetAllDataListener.onRefreshEnquiryAllData();
        }
    }
}
