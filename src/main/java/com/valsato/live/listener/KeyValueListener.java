/*
 * Delivers one string key paired with one string value per call.
 */
package com.valsato.live.listener;

public interface KeyValueListener {
    void onKeyValue(String key, String value);
}
