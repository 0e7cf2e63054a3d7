/*
 * Starts and stops BGService with one explicit intent built at construction, so both calls address
 * the same service.
 */
package com.valsato.live.account;

import android.content.Intent;

public class ServiceController {
    private android.content.Context context;
    private Intent serviceIntent;

    public ServiceController(android.content.Context context) {
        this.context = context;
        serviceIntent = new Intent(context, com.valsato.live.service.BGService.class);
    }

    public void startService() {
        context.startService(serviceIntent);
    }

    public void stopService() {
        context.stopService(serviceIntent);
    }

}
