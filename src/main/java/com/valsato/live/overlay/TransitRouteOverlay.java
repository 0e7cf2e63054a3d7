/*
 * Turns one TransitRouteLine into map overlay options for the OverlayManager base class. setData
 * stores the route, and buildOverlayOptions makes two pins and one line per step from it. The
 * wrapper methods only forward to the base class's show, zoom and clear.
 */
package com.valsato.live.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.valsato.live.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one transit route: a pin at its start and at its end, and a line per step, walking steps
 * in green and rides in blue. addToMap, zoomToSpan and removeFromMap are the Baidu demo's names
 * for showOverlays, zoomToFit and clearOverlays.
 */
public class TransitRouteOverlay extends OverlayManager {
    private TransitRouteLine routeLine = null;

    public TransitRouteOverlay(BaiduMap map) {
        super(map);
    }

    public void setData(TransitRouteLine line) {
        routeLine = line;
    }

    @Override
    public List<OverlayOptions> buildOverlayOptions() {
        if (routeLine == null) {
            // With no route set it returns null, not an empty list.
            return null;
        }
        List<OverlayOptions> options = new ArrayList<>();
        // One descriptor serves both pins, so the start and the end look the same.
        BitmapDescriptor pin = BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding);
        options.add(new MarkerOptions().position(routeLine.getStarting().getLocation()).icon(pin));
        options.add(new MarkerOptions().position(routeLine.getTerminal().getLocation()).icon(pin));
        // Steps are added in route order after the two pins, so the list runs start pin, end pin,
        // then step 1, step 2 and so on.
        for (TransitRouteLine.TransitStep step : routeLine.getAllStep()) {
            boolean walking = step.getStepType() == TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING;
            options.add(new PolylineOptions().points(step.getWayPoints()).width(10)
                    .color(walking ? 0xAA00A000 : 0xAA0000FF));
        }
        return options;
    }

    public void addToMap() {
        showOverlays();
    }

    public void zoomToSpan() {
        zoomToFit();
    }

    public void removeFromMap() {
        clearOverlays();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
