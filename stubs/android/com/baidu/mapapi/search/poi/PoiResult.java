// Stand-in for the Baidu Map SDK's PoiResult (stubs/android): one page of places, nearest first.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    List<PoiInfo> pois;

    /** Null when nothing was found. */
    public List<PoiInfo> getAllPoi() {
        return pois;
    }
}
