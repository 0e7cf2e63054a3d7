// Stand-in for the Baidu Map SDK's MapView (stubs/android): a plain FrameLayout holding one BaiduMap
// that records overlays and status; draws nothing.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty here; Baidu's MapView shows or hides the scale control.
     */
    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
    }
}
