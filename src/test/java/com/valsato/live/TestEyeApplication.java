/*
 * Builds the application under test with the service side of the SDK bind ready. It clears
 * PrefsUtil's cached preferences, creates ScreenService and registers its binder as the answer to
 * binds to that component. Only then does it run the parent onCreate, which makes the bind. Every
 * activity created afterwards is recorded in the activities list.
 */
package com.valsato.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.valsato.live.account.PrefsUtil;
import com.valsato.live.app.EyeApplication;
import com.valsato.sdk.service.ScreenService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * EyeApplication with the system's part of DeepVueSDK's bind done first: ScreenService runs here and its binder
 * answers the intent that EyeApplication's DeepVueSDK.init binds. PrefsUtil keeps the SharedPreferences it saw
 * first; each test has a new application, so it forgets the last test's.
 */
public class TestEyeApplication extends EyeApplication {
    ServiceController<ScreenService> screenService;
    final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        try {
            AppTestBase.setStatic(PrefsUtil.class, "preferences", null);
        } catch (Exception e) {
            // Reflection failures become an AssertionError, so a missing field stops the test at
            // once.
            throw new AssertionError(e);
        }
        screenService = Robolectric.buildService(ScreenService.class).create();
        // The binding has to be registered before super.onCreate, or the bind made there would
        // find no service.
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, ScreenService.class), screenService.get().onBind(new Intent()));
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                // Only creation is recorded, so the list also keeps activities that were later
                // destroyed.
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
