/*
 * Reports a plain success or failure with no payload, as EyeApplication does for the push account
 * binding.
 */
package com.valsato.live.listener;

public interface CallbackListener {
    void onSuccess();
    void onFailure();
}
