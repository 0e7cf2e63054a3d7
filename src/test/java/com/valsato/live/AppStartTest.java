/*
 * Starts the app as Robolectric does, then checks what EyeApplication set up, opens the launcher
 * screen, prints its texts and renders it to target/login.png; native graphics mode makes that
 * drawing produce real pixels. A second test opens every activity in the manifest with one shared
 * set of extras to show that none fails to start. Both read the app through app from AppTestBase.
 */
package com.valsato.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushManager;
import com.valsato.live.app.EyeApplication;
import com.valsato.sdk.DeepVueSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: EyeApplication, then the launcher. Run alone (README) it prints the login screen's texts and
 * writes target/login.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase {

    @Test
    public void applicationStartsAndLoginShowsItsViews() throws Exception {
        assertTrue(app instanceof EyeApplication); // TestEyeApplication: EyeApplication after the bind's setup
        // Shows that the application is registered with the xUtils x class.
        assertEquals(app, x.app());
        assertNotNull(((EyeApplication) app).pushManager);
        assertNotNull(XGPushManager.getToken()); // no saved helper: the device only registers
        assertNotNull(DeepVueSDK.getInstance());

        // Resolved from the manifest's launcher entry, so 697 checks that the manifest points at
        // LoginActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        TextView register = login.findViewById(R.id.tv_login_to_register);
        // The register link shows two strings joined with nothing between them.
        assertEquals(login.getString(R.string.login_st1) + login.getString(R.string.login_register),
                register.getText().toString());
        assertNotNull(login.findViewById(R.id.et_login_username));
        assertNotNull(login.findViewById(R.id.btn_login_submit));

        List<String> texts = new ArrayList<>();
        collectTexts(login.getWindow().getDecorView(), texts);
        System.out.println("Login screen: " + texts);
        // The decor view has no size yet; measuring and laying it out at exactly 720 by 1280 gives
        // it the bitmap's size so the drawing fills the image.
        View root = login.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs returns false when the folder already exists, which is harmless here.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/login.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the tree depth first, children in order, and keeps only non-empty TextView texts, so
     * the printed list follows the layout order.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Every activity of the manifest opens with the extras its callers pass. */
    @Test
    public void everyActivityOpens() throws Exception {
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // A floor on the count, so an empty or partly read activity list cannot pass the loop with
        // nothing opened.
        assertTrue(activities.length >= 22);
        for (ActivityInfo info : activities) {
            Intent intent = new Intent().setClassName(app, info.name);
            Bundle extras = new Bundle();
            // Every activity gets the same bundle of extras its callers pass, so screens that read
            // an extra at start find one whatever they need.
            extras.putString("notification_extra_data", "{\"name\":\"小王\",\"key\":\"room1\"}");
            extras.putInt("three_part_type", 1);
            extras.putString("three_part_platform", "QQ");
            extras.putString("three_part_user_id", "qq-1");
            extras.putString("three_part_nickname", "小王");
            intent.putExtras(extras);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            assertNotNull(info.name, activity.getWindow().getDecorView());
            shadowOf(activity).resetIsFinishing();
        }
    }
}
