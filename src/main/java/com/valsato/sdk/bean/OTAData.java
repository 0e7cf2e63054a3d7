/*
 * The firmware bytes are the whole body, and their length fills the bulk header.
 */
package com.valsato.sdk.bean;

/**
 * A firmware file for the glasses.
 */
public class OTAData extends BulkData {

    private final byte[] mFile;

    public OTAData(byte[] firmwareFile) {
        super(0xB0);
        mFile = firmwareFile;
    }

    @Override
    public byte[] buildBulkTransferData() {
        return mFile;
    }
}
