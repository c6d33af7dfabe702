/*
 * Shows a short toast through the application context, so it can be called from any thread and
 * holds no activity.
 */
package com.valdavel.audio.editing.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valdavel.audio.editing.App;

/**
 * A short toast from any thread.
 */
public class ToastUtils {

    public static void show(String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
        } else {
            // Off the main thread, the call is reposted to the main looper, where the check passes
            // and the toast is shown.
            new Handler(Looper.getMainLooper()).post(() -> show(message));
        }
    }
}
