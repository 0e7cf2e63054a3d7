// Stand-in for the Baidu Map SDK's Overlay (stubs/android): an overlay recorded on a BaiduMap.
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;

    public void remove() {
        map.removeOverlay(this);
    }
}
