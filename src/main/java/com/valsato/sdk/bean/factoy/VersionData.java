/*
 * Query-only packet. The version reply has no sub-command byte, so it is stored from its second
 * byte on.
 */
package com.valsato.sdk.bean.factoy;

import com.valsato.sdk.bean.IUsbData;

import java.util.Arrays;

/**
 * Firmware version: queried by E5 00, reported as E5 version...
 */
public class VersionData implements IUsbData {

    private byte[] mVersion = new byte[0];

    public byte[] getVersion() {
        return mVersion;
    }

    @Override
    public byte[] buildBulkTransferData() {
        return new byte[]{(byte) 0xE5, 0x00};
    }

    @Override
    public void parseUsbData(byte[] data) {
        // For a reply E5 01 02 the version is 01 02.
        mVersion = Arrays.copyOfRange(data, 1, data.length);
    }
}
