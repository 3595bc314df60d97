/*
 * Sends asynchronous HTTP requests over one lazily built OkHttp client. Callers fill a Builder
 * with method, encoding type, URL, tag, params and headers, then call request or requestThreaded,
 * which hand the Builder to the shared INSTANCE's execute. execute turns params into query
 * parameters, a form body or a JSON body, enqueues the call, and reports the trimmed response text
 * or a failure message to a Listener along with the Builder's tag. When the Builder holds an
 * Activity, results are posted to its UI thread; otherwise they arrive on OkHttp's callback
 * thread.
 */
package com.bralelio.code.two.utils;

import android.app.Activity;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkUtil {
    /**
     * Both timeouts are in milliseconds: 15 s to connect, 25 s for each read and write.
     */
    private static final int SOCKET_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 25000;

    /**
     * Null until the first getClient call, then reused for every request made through INSTANCE.
     */
    private OkHttpClient okHttpClient;
    public static final NetworkUtil INSTANCE = new NetworkUtil();

    private OkHttpClient getClient() {
        if (okHttpClient == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

            clientBuilder
                    .connectTimeout(SOCKET_TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS);

            okHttpClient = clientBuilder.build();
        }

        return okHttpClient;
    }

    /**
     * The headers map must be non-null, because it is read before the try block. Other setup
     * failures, such as a null method or a bad URL, are caught below and sent to onErrorResponse.
     * A null type takes the JSON branch, because only an explicit PARAM matches.
     */
    public void execute(final Builder request, final Listener listener) {
        Request.Builder requestBuilder = new Request.Builder();
        Headers.Builder headerBuilder = new Headers.Builder();

        if (request.headers.size() > 0) {
            for (Map.Entry<String, Object> entry : request.headers.entrySet()) {
                // String.valueOf turns every header value into text, so a null value is sent as
                // the string "null".
                headerBuilder.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }

        try {
            if (request.type == Type.PARAM) {
                if (request.method == Method.GET) {
                    HttpUrl.Builder urlBuilder;

                    try {
                        // HttpUrl.parse returns null for an unparseable URL, which makes
                        // newBuilder throw; the rethrow adds the URL to the message that the outer
                        // catch reports.
                        urlBuilder = HttpUrl.parse(request.url).newBuilder();
                    } catch (NullPointerException ex) {
                        throw new NullPointerException("unexpected url: " + request.url);
                    }

                    if (request.params.size() > 0) {
                        for (Map.Entry<String, Object> entry : request.params.entrySet()) {
                            // Each param becomes a query parameter, so {page=2} yields "?page=2";
                            // HashMap order decides their sequence.
                            urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                        }
                    }

                    requestBuilder.url(urlBuilder.build()).headers(headerBuilder.build()).get();
                } else {
                    // For POST, PUT and DELETE in PARAM mode, params are form-encoded, and the
                    // enum constant's name is used as the HTTP verb.
                    FormBody.Builder formBuilder = new FormBody.Builder();

                    if (request.params.size() > 0) {
                        for (Map.Entry<String, Object> entry : request.params.entrySet()) {
                            formBuilder.add(entry.getKey(), String.valueOf(entry.getValue()));
                        }
                    }

                    FormBody requestBody = formBuilder.build();

                    requestBuilder
                            .url(request.url)
                            .headers(headerBuilder.build())
                            .method(request.method.toString(), requestBody);
                }
            } else {
                // Gson serialises the whole params map as one JSON object. For GET the body is
                // built but never attached, so GET requests in BODY mode send no params at all.
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(request.params));

                if (request.method == Method.GET) {
                    requestBuilder.url(request.url).headers(headerBuilder.build()).get();
                } else {
                    requestBuilder
                            .url(request.url)
                            .headers(headerBuilder.build())
                            .method(request.method.toString(), requestBody);
                }
            }

            // enqueue returns at once, so execute finishes before any Listener call is made.
            getClient().newCall(requestBuilder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException ex) {
                    if (request.activity != null) {
                        request.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onErrorResponse(request.tag, ex.getMessage());
                            }
                        });
                    } else {
                        listener.onErrorResponse(request.tag, ex.getMessage());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read in full on OkHttp's thread before any switch to the UI
                    // thread. Any HTTP status, including error codes, goes to onResponse rather
                    // than onErrorResponse.
                    final String body = response.body().string().trim();
                    if (request.activity != null) {
                        request.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResponse(request.tag, body);
                            }
                        });
                    } else {
                        listener.onResponse(request.tag, body);
                    }
                }
            });
        } catch (Exception ex) {
            // Errors thrown while building the request are reported on the calling thread, even
            // when an Activity is set.
            listener.onErrorResponse(request.tag, ex.getMessage());
        }
    }

    /**
     * toString of each constant is sent directly as the HTTP method name.
     */
    public enum Method {
        GET, POST, PUT, DELETE
    }

    /**
     * PARAM sends params as a query string (GET) or a form (other methods); BODY sends them as
     * JSON.
     */
    public enum Type {
        PARAM, BODY
    }

    /**
     * tag echoes Builder.tag, so one Listener can tell several requests apart.
     */
    public interface Listener {
        void onResponse(String tag, String response);
        void onErrorResponse(String tag, String message);
    }

    public static class Builder {
        private Method method;
        private Type type;
        private String url;
        private String tag;
        /**
         * The setters replace these maps wholesale rather than merging entries, and the caller's
         * map is used directly.
         */
        private Map<String, Object> params = new HashMap<>();
        private Map<String, Object> headers = new HashMap<>();

        /**
         * Stays null with the no-arg constructor, so callbacks then run on OkHttp's thread.
         */
        private Activity activity;

        public Builder() { }

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder method(Method method) {
            this.method = method;
            return this;
        }

        public Builder type(Type type) {
            this.type = type;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder params(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        public Builder headers(Map<String, Object> headers) {
            this.headers = headers;
            return this;
        }

        /**
         * Sends the request and discards both success and error results.
         */
        public void request() {
            request(new Listener() {
                @Override
                public void onResponse(String tag, String response) {

                }

                @Override
                public void onErrorResponse(String tag, String message) {

                }
            });
        }

        public void request(Listener listener) {
            INSTANCE.execute(this, listener);
        }

        public void requestThreaded() {
            requestThreaded(new Listener() {
                @Override
                public void onResponse(String tag, String response) {

                }

                @Override
                public void onErrorResponse(String tag, String message) {

                }
            });
        }

        /**
         * Runs execute on a new thread and returns this Builder. Because execute already enqueues
         * the call asynchronously, the extra thread only moves request building off the caller's
         * thread.
         */
        public Builder requestThreaded(final Listener listener) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    INSTANCE.execute(Builder.this, listener);
                }
            }).start();

            return this;
        }
    }
}
