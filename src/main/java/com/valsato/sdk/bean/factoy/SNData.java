/*
 * Works like the flag packet. query and setSN switch between the read and write packets, and
 * parseUsbData keeps the bytes after the two-byte reply header.
 */
package com.valsato.sdk.bean.factoy;

import com.valsato.sdk.bean.IUsbData;

import java.util.Arrays;

/**
 * Serial number: queried by E4 00, written by E4 02 sn...; reported as E4 00 sn...
 */
public class SNData implements IUsbData {

    private byte[] mSN = new byte[0];
    private boolean mQuery;

    public void query() {
        mQuery = true;
    }

    public void setSN(byte[] sn) {
        // null becomes an empty array, so getSN never returns null.
        mSN = sn == null ? new byte[0] : sn;
        mQuery = false;
    }

    public byte[] getSN() {
        return mSN;
    }

    @Override
    public byte[] buildBulkTransferData() {
        if (mQuery) {
            return new byte[]{(byte) 0xE4, 0x00};
        }
        // A 4-byte serial gives a 6-byte packet: E4 02, then the serial.
        byte[] packet = new byte[2 + mSN.length];
        packet[0] = (byte) 0xE4;
        packet[1] = 0x02;
        System.arraycopy(mSN, 0, packet, 2, mSN.length);
        return packet;
    }

    @Override
    public void parseUsbData(byte[] data) {
        mSN = Arrays.copyOfRange(data, 2, data.length);
    }
}
