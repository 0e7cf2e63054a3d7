// Stand-in for Tencent MTA's StatService (stubs/android): records each custom event with its properties; nothing is sent.
package com.tencent.stat;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class StatService {

    private static final List<Map.Entry<String, Properties>> EVENTS = new ArrayList<>();

    public static synchronized void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        EVENTS.add(new AbstractMap.SimpleImmutableEntry<>(eventId, properties));
    }

    /**
     * Test hook: the events tracked (id and properties), oldest first.
     */
    public static synchronized List<Map.Entry<String, Properties>> getEvents() {
        return new ArrayList<>(EVENTS);
    }

    /**
     * Test hook: forgets the events.
     */
    public static synchronized void reset() {
        EVENTS.clear();
    }
}
