// Stand-in for the Baidu Map SDK's PoiSearch (stubs/android): searches the places of the POI data file
// (see PoiStore); results reach the listener later on the main looper.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiStore;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The SDK instead sends these queries to Baidu's online search service; this stub never contacts a
 * service and finds only the data file's places.
 */
public class PoiSearch {
    static final int PAGE_CAPACITY = 10;

    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Places with a position within the radius whose name holds the keyword or whose tags name it,
     * nearest first when so sorted. Without a centre or keyword nothing is searched (false).
     */
    public boolean searchNearby(final PoiNearbySearchOption option) {
        if (option.location == null || option.keyword == null) {
            return false;
        }
        List<PoiStore.Place> found = new ArrayList<>();
        for (PoiStore.Place place : PoiStore.places()) {
            if (place.location != null && place.matches(option.keyword)
                    && PoiStore.distance(option.location, place.location) <= option.radius) {
                found.add(place);
            }
        }
        if (option.sortType == PoiSortType.distance_from_near_to_far) {
            Collections.sort(found, new Comparator<PoiStore.Place>() {
                @Override
                public int compare(PoiStore.Place a, PoiStore.Place b) {
                    return Double.compare(PoiStore.distance(option.location, a.location),
                            PoiStore.distance(option.location, b.location));
                }
            });
        }
        final PoiResult result = new PoiResult();
        int from = option.pageNum * PAGE_CAPACITY;
        if (from < found.size()) {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.pois = new ArrayList<>();
            for (PoiStore.Place place : found.subList(from, Math.min(found.size(), from + PAGE_CAPACITY))) {
                result.pois.add(place.toPoiInfo());
            }
        } else {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        final OnGetPoiSearchResultListener target = listener;
        PoiStore.deliver(new Runnable() {
            @Override
            public void run() {
                target.onGetPoiResult(result);
            }
        });
        return true;
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        final PoiDetailResult result = new PoiDetailResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        for (PoiStore.Place place : PoiStore.places()) {
            if (place.uid.equals(option.uid)) {
                result.error = SearchResult.ERRORNO.NO_ERROR;
                result.name = place.name;
                result.address = place.address;
                result.location = place.location;
            }
        }
        final OnGetPoiSearchResultListener target = listener;
        PoiStore.deliver(new Runnable() {
            @Override
            public void run() {
                target.onGetPoiDetailResult(result);
            }
        });
        return true;
    }
}
