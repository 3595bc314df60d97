package com.bralelio.code.two.utils;

import android.app.Activity;

import java.util.HashMap;

/**
 * One network request with a callback, sent through NetworkUtil. With an activity the callbacks
 * arrive on its UI thread; without one (null) they arrive on OkHttp's worker thread.
 */
public class RequestNetwork {
    private Activity activity;
    private HashMap<String, Object> params = new HashMap<>();
    /**
     * Without setParams, a request goes out with an empty map as PARAM.
     */
    private NetworkUtil.Type type = NetworkUtil.Type.PARAM;

    public RequestNetwork(Activity activity) {
        this.activity = activity;
    }

    /**
     * type is the NetworkUtil.Type ordinal: 0 = PARAM (query string for GET, form body otherwise),
     * 1 = BODY (JSON).
     */
    public RequestNetwork setParams(HashMap<String, Object> params, int type) {
        this.params = params;
        // An ordinal outside 0..1 throws ArrayIndexOutOfBoundsException here, after params has
        // already been replaced.
        this.type = NetworkUtil.Type.values()[type];
        return this;
    }

    /**
     * method is "GET", "POST", "PUT" or "DELETE"; the tag is handed back to the listener.
     */
    public void startRequestNetwork(String method, String url, String tag, RequestListener listener) {
        // valueOf needs the exact constant name. "get", an unknown name or null throws before
        // anything is sent.
        new NetworkUtil.Builder(activity)
                .method(NetworkUtil.Method.valueOf(method))
                .type(type)
                .url(url)
                .tag(tag)
                .params(params)
                .request(listener);
    }

    /**
     * onResponse gets the raw response body; onErrorResponse the failure message.
     */
    public interface RequestListener extends NetworkUtil.Listener {
    }
}
