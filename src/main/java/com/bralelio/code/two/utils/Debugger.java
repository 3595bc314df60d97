package com.bralelio.code.two.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logs uncaught exceptions under the app's package name, then hands them on to the handler that
 * was installed before.
 */
public class Debugger {

    public static void init(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // MainActivity calls this on every onCreate; install the hook only once.
        if (previous instanceof CrashLogger) {
            return;
        }
        // The package name becomes the log tag. The handler installed before is kept so it still
        // runs after logging.
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogger(context.getPackageName(), previous));
    }

    private static class CrashLogger implements Thread.UncaughtExceptionHandler {
        private final String tag;
        private final Thread.UncaughtExceptionHandler previous;

        CrashLogger(String tag, Thread.UncaughtExceptionHandler previous) {
            this.tag = tag;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Log.e(tag, "Uncaught exception in thread " + thread.getName(), throwable);
            // previous is null when no handler was installed before; then the crash is only
            // logged.
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
