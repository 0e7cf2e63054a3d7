/*
 * Has two roles: the boolean constructor builds the switch command, and the no-argument one holds
 * a key event that ParseFactory fills in.
 */
package com.valsato.sdk.bean;

/**
 * Touch pad: sent as E2 00 on/off to switch it; a key event comes back as E2 00|02 key, with the
 * key codes of ITouchPadListener.
 */
public class TPEnableData implements IUsbData {

    private boolean mEnable;
    private int mKey;

    public TPEnableData() {
    }

    public TPEnableData(boolean enable) {
        mEnable = enable;
    }

    public int getKey() {
        return mKey;
    }

    @Override
    public byte[] buildBulkTransferData() {
        return new byte[]{(byte) 0xE2, 0x00, (byte) (mEnable ? 1 : 0)};
    }

    @Override
    public void parseUsbData(byte[] data) {
        // The key is the third byte, read unsigned.
        mKey = data[2] & 0xFF;
    }
}
