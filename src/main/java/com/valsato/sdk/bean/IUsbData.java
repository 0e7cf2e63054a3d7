package com.valsato.sdk.bean;

/**
 * One packet exchanged with the glasses. Control packets go out whole on endpoint 0x03 and
 * replies come back on 0x83; byte 0 names the group (E0 volume, E1 light, E2 touch pad, E3 LCD,
 * E4 factory data, E5 version, E6 low power, E7 heartbeat) and byte 1 the sub-command.
 */
public interface IUsbData {

    /**
     * The whole control packet, or the body of a bulk packet.
     */
    byte[] buildBulkTransferData();

    /**
     * Reads a reply that ParseFactory routed to this type.
     */
    void parseUsbData(byte[] data);
}
