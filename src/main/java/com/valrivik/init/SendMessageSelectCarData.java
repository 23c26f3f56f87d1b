/*
 * Passes a string from any caller to one listener stored in a static field; the string is handed
 * over unchanged, including null.
 */
package com.valrivik.init;

public class SendMessageSelectCarData {
    public static OnPassOnSelectCarDataListener onPassOnSelectCarData = null;
    public interface OnPassOnSelectCarDataListener {
         void message(String message);
    }
    public static void setOnPassOnSelectCarDataListener(OnPassOnSelectCarDataListener onPassOnSelectCarData) {
        SendMessageSelectCarData.onPassOnSelectCarData = onPassOnSelectCarData;
    }
    public static void sendMessage(String message) {
        // With no listener, the message is discarded.
        if(onPassOnSelectCarData != null) {
            onPassOnSelectCarData.message(message);
        }
    }
}
