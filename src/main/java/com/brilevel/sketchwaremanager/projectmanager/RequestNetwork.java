package com.brilevel.sketchwaremanager.projectmanager;

import android.app.Activity;

/**
 * Same request class as com.bralelio.code.two.utils.RequestNetwork, under this package's name.
 */
public class RequestNetwork extends com.bralelio.code.two.utils.RequestNetwork {
    /**
     * This only forwards the activity, which decides the callback thread.
     */
    public RequestNetwork(Activity activity) {
        super(activity);
    }
}
