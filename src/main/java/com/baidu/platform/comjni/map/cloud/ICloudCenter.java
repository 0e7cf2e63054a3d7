/*
 * Declares what a cloud search centre takes: one CloudListener that gets every reply, then place
 * search, place detail or reverse geocoding, each started from a ready URL.
 */
package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.cloud.CloudListener;

/**
 * Cloud search centre: one listener receives the results of the three request kinds, each given
 * as a complete request URL. The boolean says whether the request was issued.
 */
public interface ICloudCenter {
    void a(CloudListener listener);

    /** Cloud place search. */
    boolean a(String url);

    /** Place detail. */
    boolean b(String url);

    /** Reverse geocoding. */
    boolean c(String url);
}
