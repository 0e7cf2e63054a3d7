/*
 * One object both switches and queries the light. setLight clears query mode and query sets it, so
 * the last call decides which packet is built.
 */
package com.valsato.sdk.bean;

/**
 * Light: switched by E1 00 on/off, queried by E1 01; reported as E1 on/off.
 */
public class LightStatusData implements IUsbData {

    private boolean mLight;
    private boolean mQuery;

    public void setLight(boolean light) {
        mLight = light;
        mQuery = false;
    }

    public void query() {
        mQuery = true;
    }

    public boolean isLight() {
        return mLight;
    }

    @Override
    public byte[] buildBulkTransferData() {
        if (mQuery) {
            return new byte[]{(byte) 0xE1, 0x01};
        }
        return new byte[]{(byte) 0xE1, 0x00, (byte) (mLight ? 1 : 0)};
    }

    @Override
    public void parseUsbData(byte[] data) {
        // In the reply the state is the second byte, whereas the set packet carries it third.
        mLight = data[1] != 0;
    }
}
