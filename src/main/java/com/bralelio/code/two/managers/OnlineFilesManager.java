/*
 * Fetches and deletes a user's online files through a remote API, and reports each result
 * asynchronously to a listener. The listing and info requests are GETs keyed only by a uid and
 * send no credentials. Deleting is a POST that adds the email and password from the Account built
 * in the constructor. Each reply is parsed by JsonManager into a list or a map, and any exception
 * from parsing or from the callback becomes an onError call carrying the exception message.
 */
package com.bralelio.code.two.managers;

import android.app.Activity;

import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.utils.NetworkUtil;

import java.util.HashMap;

public class OnlineFilesManager {

    protected Activity activity;
    /**
     * Built once from the constructor's activity; only deleteFile reads it, for the email and
     * password.
     */
    protected Account account;

    public OnlineFilesManager(Activity activity) {
        this.activity = activity;
        account = new Account(activity);
    }

    /**
     * Returns this as soon as the request is started, before any reply arrives, so a chained call
     * does not wait for the list. A parse failure, or an exception from the listener's onSuccess,
     * reaches onError as e.getMessage(), which can be null.
     */
    public OnlineFilesManager loadFiles(String uid, Interfaces.onArrayLoadedListener onArrayLoadedListener){
        var map = new HashMap<String, Object>();
        map.put("uid", uid);

        new NetworkUtil.Builder(activity)
                .url("https://api.example/api/sketchcode/files/list.php")
                .type(NetworkUtil.Type.PARAM)
                .params(map)
                .method(NetworkUtil.Method.GET)
                .requestThreaded(new NetworkUtil.Listener() {
                    @Override
                    public void onResponse(String tag, String jsonString) {
                        System.out.println(jsonString);
                        try {
                            onArrayLoadedListener.onSuccess(JsonManager.toArrayList(jsonString));
                        } catch (Exception e) {
                            onArrayLoadedListener.onError(e.getMessage());
                        }
                    }

                    @Override
                    public void onErrorResponse(String tag, String message) {
                        onArrayLoadedListener.onError(message);
                    }
                });

        return this;
    }

    /**
     * Delivers the reply as the HashMap that JsonManager.toHashMap builds. As in loadFiles,
     * exceptions from parsing or from the listener itself are passed to onError as their message.
     */
    public void getInfo(String uid, Interfaces.DataListener dataListener) {
        var map = new HashMap<String, Object>();
        map.put("uid", uid);

        new NetworkUtil.Builder(activity)
                .type(NetworkUtil.Type.PARAM)
                .method(NetworkUtil.Method.GET)
                .params(map)
                .url("https://api.example/api/sketchcode/files/info_for_user.php")
                .requestThreaded(new NetworkUtil.Listener() {
                    @Override
                    public void onResponse(String tag, String response) {
                        try {
                            dataListener.onSuccess(JsonManager.toHashMap(response));
                        } catch (Exception ex){
                            dataListener.onError(ex.getMessage());
                        }
                    }

                    @Override
                    public void onErrorResponse(String tag, String message) {
                        dataListener.onError(message);
                    }
                });
    }

    /**
     * Deletes by id using the account's credentials. One reply yields either onDeleted or onError,
     * unless onDeleted itself throws; then the catch block calls onError as well.
     */
    public void deleteFile(String id, Interfaces.DeleteInterface deleteInterface){
        var params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("email", account.getEmail());
        params.put("password", account.getPassword());

        new NetworkUtil.Builder(activity)
                .url("https://api.example/api/sketchcode/files/delete.php")
                .params(params)
                .type(NetworkUtil.Type.PARAM)
                .method(NetworkUtil.Method.POST)
                .requestThreaded(new NetworkUtil.Listener() {
                    @Override
                    public void onResponse(String tag, String response) {
                        try {
                            HashMap map = JsonManager.toHashMap(response);
                            // Expects "code" to arrive as a Double, as a JSON number would; a
                            // missing code, any other type or a non-zero code without a "message"
                            // throws and is reported through onError. Only exactly 0 counts as
                            // deleted.
                            if (((Double) map.get("code")).doubleValue() == 0.0){
                                deleteInterface.onDeleted();
                            } else {
                                deleteInterface.onError(map.get("message").toString());
                            }
                        } catch (Exception e) {
                            deleteInterface.onError(e.getMessage());
                        }
                    }

                    @Override
                    public void onErrorResponse(String tag, String message) {
                        deleteInterface.onError(message);
                    }
                });
    }
}
