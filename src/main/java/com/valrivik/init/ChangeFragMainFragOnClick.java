/*
 * Relays a fragment number from any caller to one listener held in a static field, so callers need
 * no reference to the receiver; registering again replaces the earlier listener.
 */
package com.valrivik.init;

public class ChangeFragMainFragOnClick {
    public static OnSelectFragByMainFragOnclick onSelectFragByMainFragOnclick = null;
    public interface OnSelectFragByMainFragOnclick {
         void selectFragByMain(int fragNum);
    }
    public static void setOnSelectFragByMainFragOnclick(OnSelectFragByMainFragOnclick onSelectFragByMainFragOnclick) {
        ChangeFragMainFragOnClick.onSelectFragByMainFragOnclick = onSelectFragByMainFragOnclick;
    }
    public static void selectFrag(int fragNum) {
        // With no listener registered the call is dropped.
        if (onSelectFragByMainFragOnclick != null) {
            onSelectFragByMainFragOnclick.selectFragByMain(fragNum);
        }
    }
}
