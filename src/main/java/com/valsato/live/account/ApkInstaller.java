/*
 * Opens the system package installer for an APK at a file path, choosing how to expose the file by
 * platform version.
 */
package com.valsato.live.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ApkInstaller {
    private Context context;

    public ApkInstaller(Context context) {
        this.context = context;
    }

    public void installApk(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed so the activity can be started from any Context, not only from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file =  new File(path);
            data = FileProvider
                    .getUriForFile(context, "com.valsato.live.FileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(new File(path));
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
