/*
 * Fetches the latest help record with an xUtils HTTP GET, using the saved token and phone number,
 * and hands the response to the caller's callback.
 */
package com.valsato.live.account;

import android.content.Context;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class LatestHelpRequester {
    private Context context;

    public LatestHelpRequester(Context context) {
        this.context = context;
    }

    public <T> void requestLatestHelp(Callback.CommonCallback<T> callback) {
        RequestParams params = RequestFactory.get("https://www.assist-app.example/api/friend/latestHelp");
        // A missing key yields an empty string, so both parameters are still sent when nothing is
        // saved.
        params.addParameter("token", PrefsUtil.getString(context, "token"));
        params.addParameter("id", PrefsUtil.getString(context, "phone_no"));
        org.xutils.x.http().get(params, callback);
    }

}
