/*
 * Lets code ask one registered listener to refresh through setRefreshMainMineFragCount; the
 * listener is stored statically and replaced on each registration.
 */
package com.valrivik.init;

public class OnRefreshMainMineAllCountdata {
    public static OnRefreshMainMineFragAllCountdataListener onListener = null;
    public static interface OnRefreshMainMineFragAllCountdataListener {
        void mainMineFragOnRrfresh();
    }
    public static void setOnRefreshMainMineFragAllCountdataListener(OnRefreshMainMineFragAllCountdataListener onListener) {
        OnRefreshMainMineAllCountdata.onListener = onListener;
    }
    public static void setRefreshMainMineFragCount() {
        // Without a listener the request has no effect.
        if(onListener != null) {
            onListener.mainMineFragOnRrfresh();
        }
    }
}
