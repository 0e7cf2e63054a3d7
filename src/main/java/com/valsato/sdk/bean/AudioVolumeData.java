/*
 * One volume field serves both directions: the setter feeds the outgoing packet and a parsed reply
 * overwrites it.
 */
package com.valsato.sdk.bean;

/**
 * Volume: sent as E0 00 level, reported as E0 01 level.
 */
public class AudioVolumeData implements IUsbData {

    private int mVolume;

    public void setVolume(int volume) {
        mVolume = volume;
    }

    public int getVolume() {
        return mVolume;
    }

    @Override
    public byte[] buildBulkTransferData() {
        return new byte[]{(byte) 0xE0, 0x00, (byte) mVolume};
    }

    @Override
    public void parseUsbData(byte[] data) {
        // Read unsigned, so a reported 0xC8 gives 200 rather than -56.
        mVolume = data[2] & 0xFF;
    }
}
