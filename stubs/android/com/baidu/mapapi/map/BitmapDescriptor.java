// Stand-in for the Baidu Map SDK's BitmapDescriptor (stubs/android): records the asset a marker's image
// comes from; no bitmap is loaded.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    private final String assetName;

    BitmapDescriptor(String assetName) {
        this.assetName = assetName;
    }

    /** Stand-in only: the asset name given, or null. */
    public String getAssetName() {
        return assetName;
    }
}
