/*
 * Query-only: the packet is fixed, and any non-zero third byte in the reply means the pad is on.
 */
package com.valsato.sdk.bean;

/**
 * Touch-pad status: queried by E2 01, reported as E2 01 on/off.
 */
public class TPQueryData implements IUsbData {

    private boolean mEnable;

    public boolean isEnable() {
        return mEnable;
    }

    @Override
    public byte[] buildBulkTransferData() {
        return new byte[]{(byte) 0xE2, 0x01};
    }

    @Override
    public void parseUsbData(byte[] data) {
        mEnable = data[2] != 0;
    }
}
