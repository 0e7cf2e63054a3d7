/*
 * Contract for a virtual display that renders into a caller's surface and reports its size,
 * density, readiness and id.
 */
package com.valsato.sdk.screen;

import android.content.Intent;
import android.view.Surface;

public interface IScreen {
    boolean creatDisplay(Surface surface, int resultCode, Intent intent);
    int getScreenDensity();

    int getScreenH();

    int getScreenW();
    boolean isReady();
    int getDisplayID();
    void release();
}
