/*
 * The body is the last array passed to setFrameData. Before any frame the body is empty, so the
 * header reports length 0.
 */
package com.valsato.sdk.bean;

/**
 * One JPEG frame for the glasses' screen. Instances are reused, so each frame replaces the last.
 */
public class ScreenData extends BulkData {

    private byte[] mFrame = new byte[0];

    public ScreenData() {
        super(0xA0);
    }

    public void setFrameData(byte[] jpeg) {
        mFrame = jpeg;
    }

    @Override
    public byte[] buildBulkTransferData() {
        return mFrame;
    }
}
