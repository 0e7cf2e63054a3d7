/*
 * Passes an HttpClient reply to its owner, an a. It stores the raw text, then runs the owner's
 * parser for the request type this callback was built with.
 */
package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.http.HttpClient;

/**
 * Hands an HTTP reply to its owner's parser on the main thread, with the type of the request it
 * answers. A failed request is not reported: the owner's status callback is private to it.
 */
class b extends HttpClient.ProtoResultCallback {
    private final a owner;
    private final int type;

    b(a owner, int type) {
        this.owner = owner;
        this.type = type;
    }

    @Override
    public void onSuccess(final String result) {
        // Stored on the calling thread before parsing, so it holds the latest reply even while a
        // posted parse is still waiting.
        owner.lastResponse = result;
        // On the main thread the reply is parsed at once; from any other thread the parse is
        // posted to the owner's handler and runs when that handler gets to it.
        if (owner.isMainThread()) {
            owner.parseResponse(result, type);
        } else {
            owner.handler.post(new Runnable() {
                @Override
                public void run() {
                    owner.parseResponse(result, type);
                }
            });
        }
    }

    @Override
    public void onFailed(HttpClient.HttpStateError error) {
    }
}
