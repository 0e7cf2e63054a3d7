/*
 * Write-only command whose level is cast to one byte, so only 0 to 255 is sent as given.
 */
package com.valsato.sdk.bean;

/**
 * Screen brightness: E3 00 level.
 */
public class LCDData implements IUsbData {

    private int mLevel;

    public void setLCDLevel(int level) {
        mLevel = level;
    }

    @Override
    public byte[] buildBulkTransferData() {
        return new byte[]{(byte) 0xE3, 0x00, (byte) mLevel};
    }

    @Override
    public void parseUsbData(byte[] data) {
    }
}
