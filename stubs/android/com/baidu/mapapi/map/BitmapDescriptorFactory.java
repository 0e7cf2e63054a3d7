// Stand-in for the Baidu Map SDK's BitmapDescriptorFactory (stubs/android): records the asset name.
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {
    /**
     * The id is ignored; Baidu loads its bitmap.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null);
    }

    public static BitmapDescriptor fromAssetWithDpi(String assetName) {
        return new BitmapDescriptor(assetName);
    }
}
