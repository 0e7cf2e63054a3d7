// Stand-in for the Baidu Map SDK's CloudRgcResult (stubs/android): an LBS cloud reverse-geocode reply.
package com.baidu.mapapi.cloud;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudRgcResult {
    public int status;
    public String formattedAddress;

    /** {"status":0,"formatted_address":"..."}; the address only when status is 0. */
    public void parseFromJSON(JSONObject jo) throws JSONException {
        status = jo.getInt("status");
        if (status != 0) {
            return;
        }
        formattedAddress = jo.getString("formatted_address");
    }
}
