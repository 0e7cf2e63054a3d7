/*
 * Base for packets whose payload is framed by a header and an end marker; subclasses supply only
 * the type and the body.
 */
package com.valsato.sdk.bean;

/**
 * Data sent on bulk endpoint 0x01 as header, body and end. The header is the type byte, 0x01 and
 * the body length (4 bytes, big-endian); the end is the type byte and 0x02.
 */
public abstract class BulkData implements IUsbData {

    private final byte mType;

    protected BulkData(int type) {
        mType = (byte) type;
    }

    public byte[] buildHeader() {
        // Taken from a fresh call to buildBulkTransferData, so the body must not change between
        // header and send; a 300-byte body gives length bytes 00 00 01 2C.
        int length = buildBulkTransferData().length;
        return new byte[]{mType, 0x01, (byte) (length >>> 24), (byte) (length >>> 16),
                (byte) (length >>> 8), (byte) length};
    }

    public byte[] buildEnd() {
        return new byte[]{mType, 0x02};
    }

    /**
     * Bulk data is only sent.
     */
    @Override
    public void parseUsbData(byte[] data) {
    }
}
