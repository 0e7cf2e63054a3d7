/*
 * Creates every xUtils request and gives other code, SocketClient too, the same host rewrite
 * through withServer, which reads the server setting on each call.
 */
package com.valsato.live.account;

import org.xutils.http.RequestParams;

import java.util.regex.Matcher;

/**
 * Builds the xUtils request for a URL. When the system property "valsato.server" is set (e.g.
 * "http://127.0.0.1:8080"), it replaces the scheme and host of every URL; unset, URLs stay as
 * written. get, createParams and buildParams are other names for create.
 */
public class RequestFactory {

    public static RequestParams create(String url) {
        return new RequestParams(withServer(url));
    }

    public static RequestParams get(String url) {
        return create(url);
    }

    public static RequestParams createParams(String url) {
        return create(url);
    }

    public static RequestParams buildParams(String url) {
        return create(url);
    }

    /**
     * Replaces everything before the path (scheme, host and port) with the "valsato.server"
     * setting, when it is set.
     */
    static String withServer(String url) {
        // Read on every call, so a change to the property applies from the next request on.
        String server = System.getProperty("valsato.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // The pattern matches only a leading scheme and authority, so a URL without "://" comes
        // back unchanged. quoteReplacement keeps any $ or \ in the setting literal. For example, a
        // URL ending in /app/version keeps that path after the new server.
        return url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", Matcher.quoteReplacement(server));
    }
}
