// Stand-in for the Baidu Map SDK's DetailSearchResult (stubs/android): an LBS cloud detail reply.
package com.baidu.mapapi.cloud;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailSearchResult {
    public int status;
    public CloudPoiInfo poiInfo;

    /** {"status":0,"contents":[place]}; the place only when status is 0. */
    public void parseFromJSON(JSONObject jo) throws JSONException {
        status = jo.getInt("status");
        if (status != 0) {
            return;
        }
        poiInfo = new CloudPoiInfo();
        poiInfo.parseFromJSON(jo.getJSONArray("contents").getJSONObject(0));
    }
}
