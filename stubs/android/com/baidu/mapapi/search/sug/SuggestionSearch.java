// Stand-in for the Baidu Map SDK's SuggestionSearch (stubs/android): names from the POI data file (see
// PoiStore) that hold the keyword, in the city (any city when null), at most 10 in file order.
// Results reach the listener later on the main looper.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.PoiStore;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK instead asks Baidu's online suggestion service; this stub never contacts a service and
 * suggests only the data file's names.
 */
public class SuggestionSearch {
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    /** Without a keyword nothing is searched (false). */
    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (option.keyword == null) {
            return false;
        }
        List<SuggestionResult.SuggestionInfo> found = new ArrayList<>();
        for (PoiStore.Place place : PoiStore.places()) {
            if (found.size() < 10 && place.name.contains(option.keyword)
                    && (option.city == null || option.city.equals(place.city))) {
                SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                info.key = place.name;
                info.address = place.address;
                info.pt = place.location;
                found.add(info);
            }
        }
        final SuggestionResult result = new SuggestionResult();
        result.error = found.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
        result.suggestions = found.isEmpty() ? null : found;
        final OnGetSuggestionResultListener target = listener;
        PoiStore.deliver(new Runnable() {
            @Override
            public void run() {
                target.onGetSuggestionResult(result);
            }
        });
        return true;
    }
}
