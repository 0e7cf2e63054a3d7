// Stand-in for the Baidu Map SDK's PoiIndoorResult (stubs/android): type only; nothing searches indoors.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
