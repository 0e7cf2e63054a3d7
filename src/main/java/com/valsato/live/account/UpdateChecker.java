/*
 * Compares the backend's version number with the installed versionCode and, when the backend's is
 * higher, downloads and installs the new APK. checkUpdate starts the chain: its reply goes to
 * onResult, and only a newer version leads to download. download reports onDownloadStart, saves
 * update.apk in the cache folder and, on success, reports onDownloadFinish before ApkInstaller
 * runs. Errors and cancellations at either step go to onFailure and onCancel. Every callback goes
 * to updateListener without a null check, so setUpdateListener must come before checkUpdate.
 */
package com.valsato.live.account;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * Asks the backend for the newest version. A newer one is downloaded to the cache folder and
 * handed to ApkInstaller; the listener hears each step.
 */
public class UpdateChecker {
    private Context context;
    private UpdateListener updateListener;

    public interface UpdateListener {
        // false means this is already the newest version.
        void onResult(boolean hasNewVersion);

        void onFailure(Throwable t);

        void onCancel();

        void onDownloadStart();

        void onRetry();

        void onDownloadFinish();
    }

    public UpdateChecker(Context context) {
        this.context = context;
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // An unknown package gives an empty name, not null.
        return info != null ? info.versionName : "";
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The reply is {"versionCode": int, "versionName": ..., "url": ...}.
     */
    public void checkUpdate() {
        RequestParams params = RequestFactory.create("http://www.app-server.example/app/version");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject version = JSON.parseObject(result);
                PackageInfo info = getPackageInfo(context);
                // With no package info the current code is 0, so any positive versionCode from the
                // backend counts as newer.
                int currentCode = info != null ? info.versionCode : 0;
                // getIntValue gives 0 for a missing versionCode, so such a reply never reports an
                // update while the installed code is 0 or more. For example, backend 12 against
                // installed 11 is newer; 11 against 11 is not.
                boolean hasNewVersion = version.getIntValue("versionCode") > currentCode;
                // onResult fires before the download starts, so the listener hears the answer even
                // if the download then fails.
                updateListener.onResult(hasNewVersion);
                if (hasNewVersion) {
                    download(version.getString("url"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                updateListener.onFailure(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                updateListener.onCancel();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void download(String url) {
        RequestParams params = RequestFactory.create(url);
        // Every download goes to the same update.apk path in the cache folder.
        params.setSaveFilePath(new File(context.getCacheDir(), "update.apk").getAbsolutePath());
        updateListener.onDownloadStart();
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File file) {
                updateListener.onDownloadFinish();
                new ApkInstaller(context).installApk(file.getAbsolutePath());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                updateListener.onFailure(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                updateListener.onCancel();
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
