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
    protected final Lock lock = new ReentrantLock();
    /** need token authence flag*/
    private boolean useToken = true;
    /** need signature flag*/
    private boolean useSign = true;
    /** listener reference */
    private CloudListener listener;
    Handler handler = new Handler(Looper.getMainLooper());
    String lastResponse;
    /** request http type */
    private int requestType;
    private AsyncHttpClient httpClient = new AsyncHttpClient();

    public a() {

    }

    /**
     * Internal notify function
     *
     * @param status status code
     */
    private void notifyStatus(int status) {
        // Delivers an empty result with only the given status, to the callback that matches the
        // request type set by the last a(String), b(String) or c(String) call. Types other than
        // 10001, 10002 and 10003 notify nothing.
        switch (requestType) {
            case 10001:
                CloudSearchResult result = new CloudSearchResult();
                // The listener is called under the same lock its setter takes, so a replacement
                // cannot interleave with a callback.
                lock.lock();
                try {
                    listener.onGetSearchResult(result, status);

                } finally {
                    lock.unlock();
                }
                break;
            case 10002:
                DetailSearchResult detailSearchResult = new DetailSearchResult();
                lock.lock();
                try {
                    listener.onGetDetailSearchResult(detailSearchResult, status);
                } finally {
                    lock.unlock();
                }
                break;
            case 10003:
                CloudRgcResult rgcResult = new CloudRgcResult();
                lock.lock();
                try {
                    listener.onGetCloudRgcResult(rgcResult, status);
                    return;
                } finally {
                    lock.unlock();
                }
            default:
                return;
        }
    }

    /**
     * True only when called on the main thread.
     */
    final boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Returns false only for a null URL, for example when signUrl(...) rejected it. True means the
     * request was issued, not that it succeeded.
     */
    private boolean sendRequest(String url) {
        if (url == null) {
            return false;
        }

        httpClient.get(url, new b(this, requestType));
        return true;
    }

    /**
     * Order matters: the token and phone info are appended first, and the signature comes last so
     * it covers both. For example, "...?q=x" becomes "...?q=x&token=T<phone info>&sign=<md5 of
     * that query>". A null or empty URL, or a missing auth token, yields null. The token case also
     * reports status -4 through notifyStatus(int).
     */
    private String signUrl(String url) {
        if (url == null || url.equals("")) {
            return null;
        }

        String tokenAuth = HttpClient.getAuthToken();
        if (tokenAuth == null) {
            notifyStatus(-4);
            return null;
        }

        if (useToken) {
            final String urlEnc = AppMD5.encodeUrlParamsValue(tokenAuth);
            url += "&token=" + urlEnc;
        }

        url += HttpClient.getPhoneInfo();

        // if use sign, add the sign information
        if (useSign) {
            // The signature covers the encoded query as built so far. Anything appended after this
            // line is not signed.
            String signOrgStr = Uri.parse(url).buildUpon().build().getEncodedQuery();
            return url + "&sign=" + AppMD5.getSignMD5String(signOrgStr);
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
    final void parseResponse(String response, int type) {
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
                lock.lock();
                try {
                    listener.onGetSearchResult(result, result.status);
                } finally {
                    lock.unlock();
                }
                break;
            case 10002:
                DetailSearchResult detailSearchResult = new DetailSearchResult();
                try {
                    detailSearchResult.parseFromJSON(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                lock.lock();
                try {
                    listener.onGetDetailSearchResult(detailSearchResult, detailSearchResult.status);
                } finally {
                    lock.unlock();
                }
                break;
            case 10003:
                CloudRgcResult rgcResult = new CloudRgcResult();
                try {
                    rgcResult.parseFromJSON(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                lock.lock();
                try {
                    listener.onGetCloudRgcResult(rgcResult, rgcResult.status);
                    return;
                } finally {
                    lock.unlock();
                }
            default:
                return;
        }
    }

    @Override
    public void a(CloudListener listener) {
        lock.lock();
        this.listener = listener;
        lock.unlock();
    }

    @Override
    public boolean a(String url) {
        // The request type is set before signUrl(...) so that the -4 failure there reaches the matching
        // callback. Search and detail requests go without a token; only c(String) turns it on.
        this.requestType = 10001;
        useToken = false;
        url = signUrl(url);
        return sendRequest(url);
    }

    @Override
    public boolean b(String url) {
        this.requestType = 10002;
        useToken = false;
        url = signUrl(url);
        return sendRequest(url);
    }

    @Override
    public boolean c(String url) {
        this.requestType = 10003;
        useToken = true;
        url = signUrl(url);
        return sendRequest(url);
    }
}
