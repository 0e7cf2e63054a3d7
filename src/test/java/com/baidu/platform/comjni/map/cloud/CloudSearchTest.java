package com.baidu.platform.comjni.map.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudRgcResult;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.http.HttpClient;
import com.baidu.platform.comjni.util.AppMD5;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The cloud-search piece against a local LBS cloud server: search, detail and reverse geocoding. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudSearchTest {
    private static final String PLACE = "{\"uid\":7,\"title\":\"王府井书店\",\"address\":\"王府井大街218号\","
            + "\"location\":[116.4108,39.9142]}";

    private HttpServer server;
    private String base;
    private volatile String reply;
    private final List<String> queries = new CopyOnWriteArrayList<>();
    /** Each callback as {result, status}, on the main thread. */
    private final List<Object[]> results = new ArrayList<>();
    private final a cloud = new a();

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        cloud.a(new CloudListener() {
            @Override
            public void onGetSearchResult(CloudSearchResult result, int status) {
                results.add(new Object[]{result, status});
            }

            @Override
            public void onGetDetailSearchResult(DetailSearchResult result, int status) {
                results.add(new Object[]{result, status});
            }

            @Override
            public void onGetCloudRgcResult(CloudRgcResult result, int status) {
                results.add(new Object[]{result, status});
            }
        });
    }

    @After
    public void stop() {
        server.stop(0);
        HttpClient.setAuthToken(null);
    }

    /** The server will answer json; the request is issued and its callback awaited. */
    private Object[] ask(String json, BooleanSupplier request) throws InterruptedException {
        reply = json;
        int count = results.size();
        assertTrue(request.getAsBoolean());
        long deadline = System.currentTimeMillis() + 10_000;
        while (results.size() == count) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return results.get(count);
    }

    /** The query as the server got it: signed with the MD5 of everything before "&sign=". */
    private String signedQuery(int index) {
        String query = queries.get(index);
        int sign = query.indexOf("&sign=");
        assertEquals(AppMD5.getSignMD5String(query.substring(0, sign)), query.substring(sign + 6));
        return query.substring(0, sign);
    }

    @Test
    public void searchDetailAndReverseGeocodeReachTheListenerSigned() throws Exception {
        HttpClient.setAuthToken("tok/1");
        Object[] found = ask("{\"status\":0,\"total\":1,\"size\":1,\"contents\":[" + PLACE + "]}",
                () -> cloud.a(base + "/geosearch/v3/local?ak=key&q=%E4%B9%A6%E5%BA%97&region=131"));
        assertEquals(0, found[1]);
        assertEquals("王府井书店", ((CloudSearchResult) found[0]).poiList.get(0).title);
        assertEquals(39.9142, ((CloudSearchResult) found[0]).poiList.get(0).latitude, 0);
        String query = signedQuery(0);
        assertTrue(query.startsWith("ak=key&q=%E4%B9%A6%E5%BA%97&region=131&mb="));
        assertFalse(query.contains("token=")); // search and detail go without the token

        Object[] detail = ask("{\"status\":0,\"contents\":[" + PLACE + "]}",
                () -> cloud.b(base + "/geosearch/v3/detail/7?ak=key"));
        assertEquals(0, detail[1]);
        assertEquals("王府井大街218号", ((DetailSearchResult) detail[0]).poiInfo.address);
        signedQuery(1);

        Object[] address = ask("{\"status\":0,\"formatted_address\":\"北京市东城区王府井大街218号\","
                + "\"location\":{\"lat\":39.9142,\"lng\":116.4108}}",
                () -> cloud.c(base + "/cloudrgc/v1?ak=key&location=39.9142,116.4108"));
        assertEquals(0, address[1]);
        assertEquals("北京市东城区王府井大街218号", ((CloudRgcResult) address[0]).formattedAddress);
        assertTrue(signedQuery(2).startsWith("ak=key&location=39.9142,116.4108&token=tok%2F1&mb="));

        Object[] refused = ask("{\"status\":2,\"message\":\"参数错误\"}",
                () -> cloud.b(base + "/geosearch/v3/detail/8?ak=key"));
        assertEquals(2, refused[1]);
        assertNull(((DetailSearchResult) refused[0]).poiInfo);
    }

    @Test
    public void withoutATokenTheStatusIsMinus4AndUnparsableRepliesAreDropped() throws Exception {
        assertFalse(cloud.a(base + "/geosearch/v3/local?ak=key&q=x"));
        assertFalse(cloud.c(base + "/cloudrgc/v1?ak=key&location=39.9,116.4"));
        assertEquals(2, results.size());
        assertEquals(-4, results.get(0)[1]);
        assertTrue(results.get(0)[0] instanceof CloudSearchResult);
        assertEquals(-4, results.get(1)[1]);
        assertTrue(results.get(1)[0] instanceof CloudRgcResult);
        assertTrue(queries.isEmpty());

        HttpClient.setAuthToken("tok");
        reply = "<html>busy</html>";
        assertTrue(cloud.a(base + "/geosearch/v3/local?ak=key&q=x"));
        long until = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, queries.size());
        assertEquals(2, results.size());
    }
}
