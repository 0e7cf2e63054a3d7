/*
 * Turns a help-request broadcast into an audible alert plus the request dialog, copying every
 * extra across so the dialog reads the same request.
 */
package com.valsato.live.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valsato.live.RequestDialogActivity;
import com.valsato.live.account.AlertPlayer;

/**
 * Hears a new help request (the XGNotificationInfo extras), rings the alert and opens
 * RequestDialogActivity with the same extras.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlertPlayer.playSound(true);
        Intent dialogIntent = new Intent(context, RequestDialogActivity.class);
        // NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TOP reuses a
        // dialog already in the task instead of stacking a second one.
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        dialogIntent.putExtras(intent);
        context.startActivity(dialogIntent);
    }
}
