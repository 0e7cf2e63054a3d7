/*
 * Shows up to ten numbered markers for the points in a Baidu PoiResult and maps marker clicks back
 * to the point's position in the result list. Call setPoiResult and then showOverlays; subclasses
 * override onPoiMarkerClick to react to clicks.
 */
package com.valsato.live.overlay;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlayManager extends OverlayManager {
    private PoiResult poiResult = null;

    public PoiOverlayManager(BaiduMap map) {
        super(map);
    }

    /**
     * Only stores the result; markers change on the next showOverlays call.
     */
    public void setPoiResult(PoiResult result) {
        poiResult = result;
    }

    @Override
    public final List<OverlayOptions> buildOverlayOptions() {
        // Returns null for a missing result or POI list, which showOverlays treats as nothing to
        // add.
        if (poiResult == null || poiResult.getAllPoi() == null) {
            return null;
        }

        List<OverlayOptions> markerList = new ArrayList<>();
        int count = 0;
        // at most 10 markers, numbered by the visible position
        for (int i = 0; i < poiResult.getAllPoi().size() && count < 10; i++) {
            // Points without a location are skipped and do not use up an icon number.
            if (poiResult.getAllPoi().get(i).location == null) {
                continue;
            }

            count++;
            Bundle extraInfo = new Bundle();
            // Stores the position in getAllPoi, not the icon number. With POIs 0 to 3 where POI 1
            // has no location, POI 0 gets icon 1, POI 2 gets icon 2 and POI 3 gets icon 3, with
            // indexes 0, 2 and 3.
            extraInfo.putInt("index", i);

            markerList.add(new MarkerOptions().icon(BitmapDescriptorFactory
                    .fromAssetWithDpi("Icon_mark" + count + ".png"))
                    .extraInfo(extraInfo).position(poiResult.getAllPoi().get(i).location));
        }

        return markerList;
    }


    public PoiResult getPoiResult() {
        return poiResult;
    }

    @Override
    public final boolean onMarkerClick(Marker marker) {
        // Markers owned by another overlay manager return false, so the map can pass the click on.
        if (!overlays.contains(marker)) {
            return false;
        }
        // A marker without extra info is reported as unhandled.
        if (marker.getExtraInfo() != null) {
            return onPoiMarkerClick(marker.getExtraInfo().getInt("index"));
        }

        return false;
    }

    /**
     * Override to handle a POI click. index is the POI's position in getAllPoi(); returning false
     * leaves the click unhandled.
     */
    public boolean onPoiMarkerClick(int index) {
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
