/*
 * Runs task on a new thread, then sends message 16 to a Handler bound to the constructing thread's
 * Looper, which runs onSuccess there; if task throws, onSuccess never runs.
 */
package com.brilevel.sketchwaremanager.projectmanager;

import android.os.Handler;
import android.os.Message;

public class ThreadLoader {
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
				if (msg.what == 16)
			   onSuccess.run();
        }
    };
    
    Runnable onSuccess;
    
    public ThreadLoader(final Runnable task, Runnable onSuccess) {
        this.onSuccess = onSuccess;
        new Thread(new Runnable() {
                public void run() {
                    task.run();
                    handler.sendEmptyMessage(16);
                }

            }).start();
    }
}
