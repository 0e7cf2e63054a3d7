/*
 * Receives each encoded screen frame as a byte array.
 */
package com.valsato.sdk.callback;

public interface OnScreenRecordListener {
        void onNewFrame(byte[] data);
    }
