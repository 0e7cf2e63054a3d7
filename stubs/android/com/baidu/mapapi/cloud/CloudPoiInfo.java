// Stand-in for the Baidu Map SDK's CloudPoiInfo (stubs/android): one place of an LBS cloud reply.
package com.baidu.mapapi.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudPoiInfo {
    public int uid;
    public String title;
    public String address;
    public double latitude;
    public double longitude;

    /** Reads uid, title, address and location ([longitude, latitude]). */
    public void parseFromJSON(JSONObject jo) throws JSONException {
        uid = jo.getInt("uid");
        title = jo.getString("title");
        address = jo.optString("address");
        JSONArray location = jo.getJSONArray("location");
        longitude = location.getDouble(0);
        latitude = location.getDouble(1);
    }
}
