package com.baidu.platform.comjni.map.cloud;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudRgcResult;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.http.AsyncHttpClient;
import com.baidu.mapapi.http.HttpClient;
import com.baidu.platform.comjni.util.AppMD5;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud Data Search Service Class
 */
public class a implements ICloudCenter {

    /** lock object */
    protected final Lock a = new ReentrantLock();
    /** need token authence flag*/
    private boolean d = true;
    /** need signature flag*/
    private boolean e = true;
    /** listener reference */
    private CloudListener c;
    Handler g = new Handler(Looper.getMainLooper());
    String h;
    /** request http type */
    private int b;
    private AsyncHttpClient f = new AsyncHttpClient();

    public a() {

    }

    /**
     * Internal notify function
     *
     * @param status status code
     */
    private void a(int status) {
        // Delivers an empty result with only the given status, to the callback that matches the
        // request type set by the last a(String), b(String) or c(String) call. Types other than
        // 10001, 10002 and 10003 notify nothing.
        switch (b) {
            case 10001:
                CloudSearchResult result = new CloudSearchResult();
                // The listener is called under the same lock its setter takes, so a replacement
                // cannot interleave with a callback.
                a.lock();
                try {
                    c.onGetSearchResult(result, status);

                } finally {
                    a.unlock();
                }
                break;
            case 10002:
                DetailSearchResult detailSearchResult = new DetailSearchResult();
                a.lock();
                try {
                    c.onGetDetailSearchResult(detailSearchResult, status);
                } finally {
                    a.unlock();
                }
                break;
            case 10003:
                CloudRgcResult rgcResult = new CloudRgcResult();
                a.lock();
                try {
                    c.onGetCloudRgcResult(rgcResult, status);
                    return;
                } finally {
                    a.unlock();
                }
            default:
                return;
        }
    }

    /**
     * True only when called on the main thread.
     */
    final boolean a() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Returns false only for a null URL, for example when e(...) rejected it. True means the
     * request was issued, not that it succeeded.
     */
    private boolean d(String url) {
        if (url == null) {
            return false;
        }

        f.get(url, new b(this, b));
        return true;
    }

    /**
     * Order matters: the token and phone info are appended first, and the signature comes last so
     * it covers both. For example, "...?q=x" becomes "...?q=x&token=T<phone info>&sign=<md5 of
     * that query>". A null or empty URL, or a missing auth token, yields null. The token case also
     * reports status -4 through a(int).
     */
    private String e(String url) {
        if (url == null || url.equals("")) {
            return null;
        }

        String tokenAuth = HttpClient.getAuthToken();
        if (tokenAuth == null) {
            a(-4);
            return null;
        }

        if (d) {
            final String urlEnc = AppMD5.encodeUrlParamsValue(tokenAuth);
            url += "&token=" + urlEnc;
        }

        url += HttpClient.getPhoneInfo();

        // if use sign, add the sign information
        if (e) {
            // The signature covers the encoded query as built so far. Anything appended after this
            // line is not signed.
            String signOrgStr = Uri.parse(url).buildUpon().build().getEncodedQuery();
            String sign = url + "&sign=" + AppMD5.getSignMD5String(signOrgStr);
            return sign;
        }
        return url;
    }

    /**
     * parse http response
     *
     * @param response
     *            server return body string
     * @param type
     *            request type of the request this response answers
     */
    final void f(String response, int type) {
        // Unparsable JSON is dropped and no callback fires. A field-level parse failure still
        // delivers the partly filled result with whatever status it holds.
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        switch (type) {
            case 10001:
                CloudSearchResult result = new CloudSearchResult();
                try {
                    result.parseFromJSON(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                a.lock();
                try {
                    c.onGetSearchResult(result, result.status);
                } finally {
                    a.unlock();
                }
                break;
            case 10002:
                DetailSearchResult detailSearchResult = new DetailSearchResult();
                try {
                    detailSearchResult.parseFromJSON(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                a.lock();
                try {
                    c.onGetDetailSearchResult(detailSearchResult, detailSearchResult.status);
                } finally {
                    a.unlock();
                }
                break;
            case 10003:
                CloudRgcResult rgcResult = new CloudRgcResult();
                try {
                    rgcResult.parseFromJSON(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                a.lock();
                try {
                    c.onGetCloudRgcResult(rgcResult, rgcResult.status);
                    return;
                } finally {
                    a.unlock();
                }
            default:
                return;
        }
    }

    @Override
    public void a(CloudListener listener) {
        a.lock();
        this.c = listener;
        a.unlock();
    }

    @Override
    public boolean a(String url) {
        // The request type is set before e(...) so that the -4 failure there reaches the matching
        // callback. Search and detail requests go without a token; only c(String) turns it on.
        this.b = 10001;
        d = false;
        url = e(url);
        return d(url);
    }

    @Override
    public boolean b(String url) {
        this.b = 10002;
        d = false;
        url = e(url);
        return d(url);
    }

    @Override
    public boolean c(String url) {
        this.b = 10003;
        d = true;
        url = e(url);
        return d(url);
    }
}
