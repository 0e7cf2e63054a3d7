/*
 * Reads or writes the factory flag with one object. query selects the two-byte read packet,
 * setFlag selects the write packet and replaces the stored flag, and a parsed reply stores
 * whatever follows the two-byte reply header.
 */
package com.valsato.sdk.bean.factoy;

import com.valsato.sdk.bean.IUsbData;

import java.util.Arrays;

/**
 * Factory flag: queried by E4 01, written by E4 03 flag...; reported as E4 01 flag...
 */
public class FlagData implements IUsbData {

    private byte[] mFlag = new byte[0];
    private boolean mQuery;

    public void query() {
        mQuery = true;
    }

    public void setFlag(byte[] flag) {
        // null is stored as an empty array, so a write then sends the bare E4 03.
        mFlag = flag == null ? new byte[0] : flag;
        mQuery = false;
    }

    public byte[] getFlag() {
        return mFlag;
    }

    @Override
    public byte[] buildBulkTransferData() {
        if (mQuery) {
            return new byte[]{(byte) 0xE4, 0x01};
        }
        // A 3-byte flag gives a 5-byte packet: E4 03, then the flag.
        byte[] packet = new byte[2 + mFlag.length];
        packet[0] = (byte) 0xE4;
        packet[1] = 0x03;
        System.arraycopy(mFlag, 0, packet, 2, mFlag.length);
        return packet;
    }

    @Override
    public void parseUsbData(byte[] data) {
        mFlag = Arrays.copyOfRange(data, 2, data.length);
    }
}
