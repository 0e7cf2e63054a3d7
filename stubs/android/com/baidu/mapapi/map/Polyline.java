// Stand-in for the Baidu Map SDK's Polyline (stubs/android): records points, width and colours.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {
    private final List<LatLng> points;
    private final int width;
    private final int color;
    private final List<Integer> colors;

    Polyline(List<LatLng> points, int width, int color, List<Integer> colors) {
        this.points = points;
        this.width = width;
        this.color = color;
        this.colors = colors;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    /** Stand-in only: the per-segment colours, or null. */
    public List<Integer> getColorsValues() {
        return colors;
    }
}
