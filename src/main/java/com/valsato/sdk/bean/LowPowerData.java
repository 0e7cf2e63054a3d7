/*
 * Stateless one-shot command with a fixed packet; any reply is ignored.
 */
package com.valsato.sdk.bean;

/**
 * Puts the glasses into low-power mode: E6 01.
 */
public class LowPowerData implements IUsbData {

    @Override
    public byte[] buildBulkTransferData() {
        return new byte[]{(byte) 0xE6, 0x01};
    }

    @Override
    public void parseUsbData(byte[] data) {
    }
}
