// Stand-in for the Baidu Map SDK's MapStatusUpdate (stubs/android): a new status, or bounds to fit.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    private final MapStatus status;
    private final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        this.status = status;
        this.bounds = bounds;
    }

    /**
     * Bounds centre the map and take the largest zoom (256-px Web Mercator tiles) at which their
     * span fits the view's width, or 256 px while the view is not laid out.
     */
    MapStatus applyTo(MapStatus current, int widthPx) {
        if (status != null) {
            return status;
        }
        if (bounds.northeast == null) {
            return current;
        }
        LatLng center = bounds.getCenter();
        double cos = Math.cos(Math.toRadians(center.latitude));
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                (bounds.northeast.longitude - bounds.southwest.longitude) * cos) * 111320;
        double zoom = Math.log(156543.03 * cos * Math.max(widthPx, 256) / Math.max(span, 1)) / Math.log(2);
        return new MapStatus(center, (float) Math.max(3, Math.min(21, Math.floor(zoom))), bounds);
    }
}
