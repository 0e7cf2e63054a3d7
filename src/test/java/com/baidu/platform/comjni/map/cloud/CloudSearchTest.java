/*
 * Runs the object a under Robolectric with a bare Application and checks what the test sees from
 * its calls a, b and c: each returns false and reports exactly one listener callback with status
 * -4 and null result fields. A local HTTP server records the query of every request it receives,
 * so an empty record shows that nothing went out. The second test checks that an empty URL returns
 * false with no callback.
 */
package com.baidu.platform.comjni.map.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudRgcResult;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The cloud-search piece with no map-key authorisation here: every request is refused before it is sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudSearchTest {
    private HttpServer server;
    private String base;
    /**
     * The server handler writes this list on the server's dispatch thread while the test reads it
     * on its own thread, hence the copy-on-write list.
     */
    private final List<String> queries = new CopyOnWriteArrayList<>();
    /** Each callback as {result, status}. */
    private final List<Object[]> results = new ArrayList<>();
    private final a cloud = new a();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 takes the default, so parallel
        // runs do not collide.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            // A length of -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // Built from the bound port, so every URL in the tests points at this server and any
        // request made would land in queries.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        cloud.a(new CloudListener() {
            @Override
            public void onGetSearchResult(CloudSearchResult result, int status) {
                // The status is autoboxed, so assertEquals(-4, results.get(0)[1]) compares Integer
                // -4 with the stored Integer through assertEquals(Object, Object).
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
    }

    @Test
    public void searchDetailAndReverseGeocodeAreRefusedWithMinus4AndNothingIsSent() {
        // URLs carry a key and real-looking paths, so a false return here cannot come from a
        // malformed URL.
        assertFalse(cloud.a(base + "/geosearch/v3/local?ak=key&q=%E4%B9%A6%E5%BA%97&region=131"));
        assertFalse(cloud.b(base + "/geosearch/v3/detail/7?ak=key"));
        assertFalse(cloud.c(base + "/cloudrgc/v1?ak=key&location=39.9142,116.4108"));
        // Exactly three entries, one per call in call order, which the index-based checks below
        // rely on.
        assertEquals(3, results.size());
        assertEquals(-4, results.get(0)[1]);
        assertNull(((CloudSearchResult) results.get(0)[0]).poiList);
        assertEquals(-4, results.get(1)[1]);
        assertNull(((DetailSearchResult) results.get(1)[0]).poiInfo);
        assertEquals(-4, results.get(2)[1]);
        assertNull(((CloudRgcResult) results.get(2)[0]).formattedAddress);
        // Checked last, after all three calls, so a request from any of them would show up here.
        assertTrue(queries.isEmpty());
    }

    @Test
    public void anEmptyUrlIsRejectedWithoutACallback() {
        assertFalse(cloud.a(""));
        // An empty results list shows that this input stops before any listener callback.
        assertTrue(results.isEmpty());
    }
}
