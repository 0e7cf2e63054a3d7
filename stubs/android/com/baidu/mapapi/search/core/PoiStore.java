// Stand-in helper for the Baidu Map SDK's searches (stubs/android; no SDK counterpart): the places of
// the data file com/baidu/mapapi/search/pois.csv (read from the class path), distances between
// points, and delivery of search callbacks on the main looper, as the SDK calls back on the UI thread.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class PoiStore {
    private static List<Place> places;

    /** One row: uid,name,address,city,lat,lng,tags,lines (tags and bus lines split by ';'). */
    public static final class Place {
        public final String uid, name, address, city, tags;
        /** Null for a name with no single position (a brand or area): suggestions only. */
        public final LatLng location;
        public final List<String> lines;

        Place(String[] f) {
            uid = f[0];
            name = f[1];
            address = f[2];
            city = f[3];
            location = f[4].isEmpty() ? null : new LatLng(Double.parseDouble(f[4]), Double.parseDouble(f[5]));
            tags = f[6];
            lines = f[7].isEmpty() ? Collections.<String>emptyList() : Arrays.asList(f[7].split(";"));
        }

        public boolean matches(String keyword) {
            return name.contains(keyword) || Arrays.asList(tags.split(";")).contains(keyword);
        }

        public PoiInfo toPoiInfo() {
            PoiInfo info = new PoiInfo();
            info.uid = uid;
            info.name = name;
            info.address = address;
            info.location = location;
            return info;
        }
    }

    public static synchronized List<Place> places() {
        if (places == null) {
            List<Place> list = new ArrayList<>();
            try (InputStream in = PoiStore.class.getResourceAsStream("/com/baidu/mapapi/search/pois.csv");
                 BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        list.add(new Place(line.split(",", -1)));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            places = list;
        }
        return places;
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
    }

    public static void deliver(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
