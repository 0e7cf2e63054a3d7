// Stand-in for the Baidu Map SDK's PoiSortType (stubs/android).
package com.baidu.mapapi.search.poi;

public enum PoiSortType {
    distance_from_near_to_far
}
