/*
 * Receives raw device bytes, plus connection state changes with text.
 */
package com.valsato.sdk.callback;

public interface OnUsbListener {
        void onNewData(byte[] data);
        void onUsbStateChange(int state, String info);
    }
