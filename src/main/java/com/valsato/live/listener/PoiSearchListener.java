/*
 * Callback contract for a map point-of-interest search. It covers start and end events, the Baidu
 * detail, indoor and list result types, a request for more results, a PoiOverlayManager handed
 * over for display, and a clicked PoiInfo with its position.
 */
package com.valsato.live.listener;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.valsato.live.overlay.PoiOverlayManager;

public interface PoiSearchListener {
    void onSearchStart();
    void onDetailResult(PoiDetailResult poiDetailResult);
    void onOverlay(PoiOverlayManager overlayManager);
    void onPoiClick(PoiInfo poiInfo, int position);
    void onPoiResult(PoiResult poiResult);
    void onIndoorResult(PoiIndoorResult poiIndoorResult);
    void onPoiMore(PoiResult poiResult);
    void onSearchEnd();
}
