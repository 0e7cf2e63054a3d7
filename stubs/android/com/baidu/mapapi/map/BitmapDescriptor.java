// Stand-in for the Baidu Map SDK's BitmapDescriptor (stubs/android): records which image a marker
// uses; no bitmap is loaded.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    private final int resourceId;
    private final String assetName;

    BitmapDescriptor(int resourceId, String assetName) {
        this.resourceId = resourceId;
        this.assetName = assetName;
    }

    /** Stand-in only: the resource id given, or 0. */
    public int getResourceId() {
        return resourceId;
    }

    /** Stand-in only: the asset name given, or null. */
    public String getAssetName() {
        return assetName;
    }
}
