/*
 * Polls for the newest help request from a handler on the service's thread. Each request schedules
 * the next only when it completes, so polls never overlap. A reply that has a key, has no err
 * field and differs from the last key seen becomes one request broadcast; repeats of that key are
 * dropped.
 */
package com.valsato.live.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valsato.live.account.LatestHelpRequester;
import com.valsato.live.bean.XGNotificationInfo;

import org.xutils.common.Callback;

/**
 * Runs while a helper (character 2 or 3) is logged in: asks latestHelp every few seconds and,
 * when a pending request with a new key appears, sends the NotificationReceiver broadcast with
 * the XGNotificationInfo extras. Stops polling when the service is stopped.
 */
public class BGService extends Service {
    private static final long POLL_INTERVAL_MS = 5000;
    private Handler handler;
    private LatestHelpRequester requester;
    /**
     * Key of the last request broadcast. It starts null, so the first pending request always goes
     * out, and it lasts only as long as the service.
     */
    private String lastKey;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            requester.requestLatestHelp(new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    JSONObject help = JSON.parseObject(response);
                    String key = help.getString("key");
                    if (key != null && !help.containsKey("err") && !key.equals(lastKey)) {
                        lastKey = key;
                        Intent intent = new XGNotificationInfo("", -1, -1, "", "", response).getNotificationIntent();
                        intent.setAction("com.valsato.live.FriendActivity.NotificationReceiver");
                        sendBroadcast(intent);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    // onFinished follows success, error and cancel alike, so a failed request
                    // still schedules the next poll. The null check ends the loop for a reply that
                    // arrives after onDestroy.
                    if (handler != null) {
                        handler.postDelayed(poll, POLL_INTERVAL_MS);
                    }
                }
            });
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        requester = new LatestHelpRequester(this);
        handler = new Handler();
        handler.post(poll);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Polling starts in onCreate, so repeated start commands add no extra loops, and the
        // system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        handler = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
