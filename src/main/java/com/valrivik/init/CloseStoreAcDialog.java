/*
 * Lets any code ask one registered listener to close, through a static field; registering again
 * replaces the previous listener.
 */
package com.valrivik.init;

public class CloseStoreAcDialog {
    public static OnCloseDialogListener onCloseDialogListener = null;

    public static void setOnCloseDialogListener(OnCloseDialogListener onCloseDialogListener){
        CloseStoreAcDialog.onCloseDialogListener = onCloseDialogListener;
    }

    public interface OnCloseDialogListener {
         void close();
    }

    public static void close(){
        // Without a listener, close has no effect.
        if (onCloseDialogListener != null){
            onCloseDialogListener.close();
        }
    }
}
