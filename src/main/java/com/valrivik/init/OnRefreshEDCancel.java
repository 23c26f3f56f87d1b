/*
 * Relays refresh to one statically stored listener; registering replaces any earlier listener.
 */
package com.valrivik.init;

public class OnRefreshEDCancel {
    public static OnEnquiryCancleNetDataListener onECNDListener = null;
    public static void setOnRefreshListener(OnEnquiryCancleNetDataListener onECNDListener) {
        OnRefreshEDCancel.onECNDListener = onECNDListener;
    }
    public interface OnEnquiryCancleNetDataListener {
         void onRefreshEnquiryCancleData();
    }
    public static void refresh() {
        // A refresh before registration is dropped rather than replayed later.
        if (onECNDListener != null) {
            onECNDListener.onRefreshEnquiryCancleData();
        }
    }
}
