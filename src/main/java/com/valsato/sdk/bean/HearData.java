/*
 * Fixed packet with no state, and replies are ignored, so one instance can be sent again and
 * again.
 */
package com.valsato.sdk.bean;

/**
 * Heartbeat, sent whenever no other control packet is waiting.
 */
public class HearData implements IUsbData {

    @Override
    public byte[] buildBulkTransferData() {
        return new byte[]{(byte) 0xE7, 0x00};
    }

    @Override
    public void parseUsbData(byte[] data) {
    }
}
