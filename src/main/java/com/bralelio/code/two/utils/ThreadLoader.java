/*
 * Runs a task on a new background thread; if the task finishes without an exception, onSuccess
 * runs through a Handler on the thread that created the loader. Exceptions go to an optional
 * onError callback, which is attached after construction by the chained setter.
 */
package com.bralelio.code.two.utils;

import android.os.Handler;
import android.os.Message;

public class ThreadLoader {

    /**
     * The no-arg Handler binds to the creating thread's Looper, so a ThreadLoader must be
     * constructed on a Looper thread such as the main thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0x10) {
                onSuccess.run();
            }
        }
    };

    Runnable onSuccess;
    private onError onError;

    public ThreadLoader(final Runnable runnable, Runnable onSuccess) {
        this.onSuccess = onSuccess;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                    handler.sendEmptyMessage(0x10);
                } catch (Exception e) {
                    // Exceptions are reported only if onError was already set when the task threw;
                    // otherwise they are dropped without logging.
                    if (onError != null) {
                        onError.onError(e);
                        e.printStackTrace();
                        System.out.println("ThreadLoader: " + e);
                    }
                }
            }
        }).start();
    }

    public ThreadLoader onError(onError onError) {
        this.onError = onError;
        return this;
    }

    public interface onError {
        void onError(Exception e);
    }
}
