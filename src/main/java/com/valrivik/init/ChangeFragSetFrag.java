/*
 * Forwards a number to one statically held listener; selectFrag does nothing until a listener is
 * set.
 */
package com.valrivik.init;

public class ChangeFragSetFrag {
    public static OnFragChangeListener fragChangeListener = null;
    public interface OnFragChangeListener {
         void setFrag(int num);
    }
    public void setOnFragChangeListener(OnFragChangeListener fragChangeListener) {
        // The field is static, so setting it through any instance replaces the listener for every
        // caller.
        this.fragChangeListener = fragChangeListener;
    }
    public static void selectFrag(int num) {
        if(fragChangeListener != null) {
            fragChangeListener.setFrag(num);
        }
    }
}
