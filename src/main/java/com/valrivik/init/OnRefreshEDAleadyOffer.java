/*
 * Forwards refresh requests to one listener kept in a static field, so code that holds no
 * reference to that listener can still start the refresh.
 */
package com.valrivik.init;

public class OnRefreshEDAleadyOffer {
    public static OnEnquiryAleadyOfferNetDataListener onEAONDListener = null;
    public static void setOnRefreshListener(OnEnquiryAleadyOfferNetDataListener onEAONDListener) {
        OnRefreshEDAleadyOffer.onEAONDListener = onEAONDListener;
    }
    public interface OnEnquiryAleadyOfferNetDataListener {
         void onRefreshEnquiryAleadyOfferData();
    }
    public static void refresh() {
        // Does nothing without a listener.
        if (onEAONDListener != null) {
            onEAONDListener.onRefreshEnquiryAleadyOfferData();
        }
    }
}
