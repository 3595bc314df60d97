package com.bralelio.code.two.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs a failed load again after 3 s, only while the screen it loads for is still open.
 */
public class Retry {

    public static void later(final Activity screen, final Runnable load) {
        // The load always runs on the main thread, whichever thread calls later().
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // This is checked when the delay ends, so a screen closed during the wait gets no
                // load.
                if (!screen.isFinishing() && !screen.isDestroyed()) {
                    load.run();
                }
            }
        }, 3000);
    }
}
