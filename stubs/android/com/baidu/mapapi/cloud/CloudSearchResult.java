// Stand-in for the Baidu Map SDK's CloudSearchResult (stubs/android): an LBS cloud search reply.
package com.baidu.mapapi.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CloudSearchResult {
    public int status;
    public List<CloudPoiInfo> poiList;

    /** {"status":0,"contents":[place...]}; the places only when status is 0. */
    public void parseFromJSON(JSONObject jo) throws JSONException {
        status = jo.getInt("status");
        if (status != 0) {
            return;
        }
        poiList = new ArrayList<>();
        JSONArray contents = jo.getJSONArray("contents");
        for (int i = 0; i < contents.length(); i++) {
            CloudPoiInfo info = new CloudPoiInfo();
            info.parseFromJSON(contents.getJSONObject(i));
            poiList.add(info);
        }
    }
}
