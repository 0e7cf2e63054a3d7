// Stand-in for the Baidu Map SDK's TransitRouteResult (stubs/android).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class TransitRouteResult extends SearchResult {
    List<TransitRouteLine> lines;

    /** Fastest first; null when no bus line helps. */
    public List<TransitRouteLine> getRouteLines() {
        return lines;
    }
}
