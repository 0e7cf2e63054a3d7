// Stand-in for the Baidu Map SDK's SuggestionResult (stubs/android).
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {
    List<SuggestionInfo> suggestions;

    /** Null when nothing matched. */
    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }

    public static class SuggestionInfo {
        public String key;
        public String address;
        /** Null for a name with no single position. */
        public LatLng pt;
    }
}
