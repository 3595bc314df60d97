/*
 * Each public method puts a uid or an email into a new map, or leaves it empty, and hands it to
 * loadUser or loadList. Both send the map as parameters of a GET request through NetworkUtil's
 * requestThreaded. loadUser passes on the reply text when it is a JSON object without a non-zero
 * code. loadList passes a parsed list. getUserInfo wraps loadUser and parses the accepted text
 * again to give its caller a map.
 */
package com.bralelio.code.two.managers;

import android.app.Activity;

import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.utils.MathUtil;
import com.bralelio.code.two.utils.NetworkUtil;

import java.util.HashMap;

/**
 * Reads users' public profiles. Needs no credentials and builds no Account, because Account builds
 * this class while it initializes.
 */
public class UsersProfilesManager {

    protected Activity activity;

    public UsersProfilesManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * The listener receives the reply as JSON text, not a map, and parses it itself.
     */
    public void getUserData(String uid, Interfaces.LoadListener loadListener) {
        var map = new HashMap<String, Object>();
        map.put("uid", uid);
        loadUser("https://backend.example/api/sketchcode/account/getUserData.php", map, loadListener);
    }

    /**
     * Same checks and result as getUserData, but the user is looked up by email.
     */
    public void getUserDataByEmail(String email, Interfaces.LoadListener loadListener) {
        var map = new HashMap<String, Object>();
        map.put("email", email);
        loadUser("https://backend.example/api/sketchcode/account/getUserDataByEmail.php", map, loadListener);
    }

    public void getUserInfo(String uid, Interfaces.onMapLoadedListener onMapLoadedListener) {
        var map = new HashMap<String, Object>();
        map.put("uid", uid);
        // loadUser has already checked the reply; this adapter parses the same text again so the
        // caller gets a HashMap through onSuccess.
        loadUser("https://backend.example/api/sketchcode/account/getUserInfo.php", map, new Interfaces.LoadListener() {
            @Override
            public void onLoaded(String data) {
                onMapLoadedListener.onSuccess(JsonManager.toHashMap(data));
            }

            @Override
            public void onError(String error) {
                onMapLoadedListener.onError(error);
            }
        });
    }

    /**
     * The uid is the only parameter, and the reply must parse as a list.
     */
    public void loadUserNews(String uid, Interfaces.onArrayLoadedListener onArrayLoadedListener) {
        var map = new HashMap<String, Object>();
        map.put("uid", uid);
        loadList("https://api.example/api/sketchcode/feed/user_list.php", map, onArrayLoadedListener);
    }

    public void listUsers(Interfaces.onArrayLoadedListener onArrayLoadedListener) {
        // An empty map, so the request carries no parameters.
        loadList("https://backend.example/api/sketchcode/account/listUsers.php", new HashMap<>(), onArrayLoadedListener);
    }

    // A reply with a non-zero "code" is the server's error; any other object is the user's data.
    private void loadUser(String url, HashMap<String, Object> params, Interfaces.LoadListener loadListener) {
        new NetworkUtil.Builder(activity)
                .url(url)
                .type(NetworkUtil.Type.PARAM)
                .params(params)
                .method(NetworkUtil.Method.GET)
                .requestThreaded(new NetworkUtil.Listener() {
                    @Override
                    public void onResponse(String tag, String response) {
                        HashMap<String, Object> map;
                        try {
                            map = JsonManager.toHashMap(response);
                        } catch (Exception e) {
                            loadListener.onError(e.getMessage());
                            return;
                        }
                        // For example, {"code":3,"message":"x"} gives onError("x"). {"uid":"5"},
                        // with no code, gives onLoaded with the original text, not the map. A
                        // parse exception gives its message, and a null map gives the raw text as
                        // the error.
                        if (map == null) {
                            loadListener.onError(response);
                        } else if (map.containsKey("code") && MathUtil.fromObject(map.get("code")) != 0) {
                            loadListener.onError(String.valueOf(map.get("message")));
                        } else {
                            loadListener.onLoaded(response);
                        }
                    }

                    @Override
                    public void onErrorResponse(String tag, String message) {
                        loadListener.onError(message);
                    }
                });
    }

    /**
     * Success means the reply parses as a JSON list. Any parse failure reaches onError with the
     * exception's message rather than a message from the server.
     */
    private void loadList(String url, HashMap<String, Object> params, Interfaces.onArrayLoadedListener onArrayLoadedListener) {
        new NetworkUtil.Builder(activity)
                .url(url)
                .type(NetworkUtil.Type.PARAM)
                .params(params)
                .method(NetworkUtil.Method.GET)
                .requestThreaded(new NetworkUtil.Listener() {
                    @Override
                    public void onResponse(String tag, String response) {
                        try {
                            onArrayLoadedListener.onSuccess(JsonManager.toArrayList(response));
                        } catch (Exception e) {
                            onArrayLoadedListener.onError(e.getMessage());
                        }
                    }

                    @Override
                    public void onErrorResponse(String tag, String message) {
                        onArrayLoadedListener.onError(message);
                    }
                });
    }
}
