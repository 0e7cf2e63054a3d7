/*
 * Base for turning options built by a subclass into overlays on a BaiduMap and tracking them.
 * showOverlays clears what was added before, collects options from buildOverlayOptions and stores
 * each Overlay the map returns. clearOverlays removes them, and zoomToFit moves the camera to
 * enclose the Marker overlays. Every method returns early when map is null, and subclasses read
 * overlays to recognise their own markers in click callbacks.
 */
package com.valsato.live.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener {
    BaiduMap map = null;
    /**
     * Holds options only during a showOverlays call, because clearOverlays empties it at the start
     * of each call.
     */
    private List<OverlayOptions> pendingOptions = null;
    List<Overlay> overlays = null;

    public OverlayManager(BaiduMap map) {
        this.map = map;

        if (pendingOptions == null) {
            pendingOptions = new ArrayList<>();
        }

        if (overlays == null) {
            overlays = new ArrayList<>();
        }
    }

    /**
     * Called twice in showOverlays, so it should return equivalent lists each time. Returning null
     * adds nothing.
     */
    public abstract List<OverlayOptions> buildOverlayOptions();

    public final void showOverlays() {
        if (map == null) {
            return;
        }

        // Clearing first makes repeated calls replace the markers instead of stacking duplicates
        // on the map.
        clearOverlays();

        if (buildOverlayOptions() != null) {
            pendingOptions.addAll(buildOverlayOptions());
        }

        for (OverlayOptions optionsItem : pendingOptions) {
            overlays.add(map.addOverlay(optionsItem));
        }
    }

    public final void clearOverlays() {
        if (map == null) {
            return;
        }

        // Each overlay is removed from the map before the list that references it is emptied.
        for (Overlay overlay : overlays) {
            overlay.remove();
        }

        pendingOptions.clear();
        overlays.clear();
    }

    public void zoomToFit() {
        if (map == null) {
            return;
        }

        // Runs only when at least one overlay exists, so an empty manager leaves the map status
        // unchanged.
        if (overlays.size() > 0) {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (Overlay overlay : overlays) {
                // Overlays that are not Markers, such as polylines, do not count toward the
                // bounds.
                if (overlay instanceof Marker) {
                    boundsBuilder.include(((Marker) overlay).getPosition());
                }
            }
            map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(boundsBuilder.build()));
        }
    }
}
