/*
 * Reports a string result, an error, a string map or a status flag with a message.
 */
package com.valsato.live.listener;

import java.util.Map;

public interface ResultListener {
    void onResult(String result);

    void onError(Throwable ex);

    void onData(Map<String, String> data);

    void onStatus(boolean status, String msg);
}
