/*
 * Shows a short toast from any thread. On the main thread it shows at once; on other threads it
 * posts the same call to a Handler on the main looper.
 */
package com.solrivik.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from any thread.
 */
public class ToastUtils {

    private ToastUtils() {}

    public static void show(Context context, final CharSequence text) {
        // The application context keeps a passed Activity from being held by the posted Runnable
        // after that Activity ends.
        final Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
