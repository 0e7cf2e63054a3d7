// Stand-in for the Baidu Map SDK's CloudPoiInfo (stubs/android): one place of an LBS cloud reply.
package com.baidu.mapapi.cloud;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudPoiInfo {
    public String title;
    public String address;
    public double latitude;

    /** Reads title, address and the latitude of location ([longitude, latitude]). */
    public void parseFromJSON(JSONObject jo) throws JSONException {
        title = jo.getString("title");
        address = jo.optString("address");
        latitude = jo.getJSONArray("location").getDouble(1);
    }
}
