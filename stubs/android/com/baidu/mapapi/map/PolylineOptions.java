// Stand-in for the Baidu Map SDK's PolylineOptions (stubs/android).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private List<LatLng> points;

    /**
     * Width, color and colorsValues are ignored here; the SDK draws the line with them.
     */
    public PolylineOptions width(int width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    /** The points are copied: callers may pass a view of a list that grows later. */
    public PolylineOptions points(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        return this;
    }

    public PolylineOptions colorsValues(List<Integer> colors) {
        return this;
    }

    @Override
    Overlay toOverlay() {
        return new Polyline(points);
    }
}
