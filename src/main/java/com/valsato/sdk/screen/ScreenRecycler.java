/*
 * Pools ScreenData objects for reuse across threads; obtainData hands out the oldest pooled object
 * or makes a new one.
 */
package com.valsato.sdk.screen;

import com.valsato.sdk.bean.ScreenData;

import java.util.ArrayList;

public class ScreenRecycler {
        private ArrayList<ScreenData> recycler = new ArrayList<>();

        public synchronized ScreenData obtainData() {
            return recycler.size() > 0 ? recycler.remove(0) : new ScreenData();
        }

        /**
         * Skips an object already pooled (by equals), so one instance is not handed out twice.
         */
        public synchronized void recycerData(ScreenData data) {
            if (!recycler.contains(data)) {
                recycler.add(data);
            }
        }
    }
