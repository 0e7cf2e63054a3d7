/*
 * Shows short toasts from any thread and turns a request error into toast text.
 */
package com.valsato.live.account;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.xutils.ex.HttpException;
import org.xutils.x;

/**
 * Toasts through the application context (x.app()). Callers may be on any thread, so a toast
 * from another thread is posted to the main looper.
 */
public class ToastUtil {

    public static void showToast(final String msg) {
        // Comparing loopers tells whether the caller is on the main thread. There the toast is
        // made directly; otherwise the same toast is posted to a main-looper Handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * An xUtils HttpException shows its HTTP code and message; any other error its message.
     */
    public static void showError(Throwable ex) {
        if (ex instanceof HttpException) {
            HttpException httpEx = (HttpException) ex;
            showToast("请求失败(" + httpEx.getCode() + ")：" + httpEx.getMessage());
        } else {
            // A message can be null, so the class's simple name takes its place; for example, a
            // SocketTimeoutException without a message shows its class name.
            showToast("网络错误：" + (ex.getMessage() != null ? ex.getMessage() : ex.getClass().getSimpleName()));
        }
    }
}
