/*
 * Hosts only the system screen-capture consent dialog. onCreate launches it at once, and
 * onActivityResult hands the outcome to DeepVueSDK and closes the activity.
 */
package com.valsato.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

/**
 * Started by ScreenService (action com.valsato.sdk.Record): asks for screen-capture permission and
 * hands the result to DeepVueSDK, null when refused.
 */
public class RecordActivity extends Activity {

    private static final int REQUEST_MEDIA_PROJECTION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            // Only RESULT_OK passes data on; a cancel or denial sends null, so the SDK hears back
            // in every case.
            DeepVueSDK.getInstance().onSyncScreenResult(resultCode == RESULT_OK ? data : null);
            finish();
        }
    }
}
