/*
 * Signals a change to one listener kept in a static field; onChange does nothing if none is set.
 */
package com.valrivik.init;

public class NetChang {
    public static NetChange netChange = null;
    public interface NetChange {
        void onNetChange();
    }
    public void setNetChangeListener(NetChange netChange) {
        // This stores into the static field, so the latest listener set through any instance wins.
        this.netChange = netChange;
    }
    public static void onChange() {
        if(netChange != null) {
            netChange.onNetChange();
        }
    }
}
