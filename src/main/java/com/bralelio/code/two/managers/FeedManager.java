/*
 * Handles the feed for one Activity: loading posts, deleting them, liking and unliking, and
 * creating new ones. The three loaders fetch a JSON array and then give two Runnables to
 * ThreadLoader: the first parses the reply into the shared arrayList field and the second hands
 * that field to the listener, so delivery depends on the first having run. The write methods send
 * the account's email and password, succeed only when the reply's "code" field is 0, and otherwise
 * pass on the server's "message". Requests go through either the NetworkUtil builder or
 * RequestNetwork.
 */
package com.bralelio.code.two.managers;

import android.app.Activity;

import com.google.gson.Gson;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.utils.MathUtil;
import com.bralelio.code.two.utils.NetworkUtil;
import com.bralelio.code.two.utils.RequestNetwork;
import com.bralelio.code.two.utils.ThreadLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class FeedManager {
    private Activity activity;
    private Account account;
    public FeedManager(Activity activity){
        this.activity = activity;
        account = new Account(activity);
    }
    /**
     * Holds the list most recently parsed by any of the three loaders; it is shared state, written
     * by the first Runnable and read by the second of whichever load is running.
     */
    ArrayList<HashMap<String,Object>> arrayList;
    /**
     * Fetches all news by POST with no parameters; the list keeps the order the server sent.
     */
    public void loadAllNews(final Interfaces.onArrayLoadedListener listener){
        new NetworkUtil.Builder(activity)
                .type(NetworkUtil.Type.PARAM)
                .method(NetworkUtil.Method.POST)
                .url("https://api.example/api/sketchcode/feed/all_news.php")
                .requestThreaded(new NetworkUtil.Listener() {
                    @Override
                    public void onResponse(String tag, final String msg) {
                        try{
                           new ThreadLoader(
                                   new Runnable() {
                                       @Override
                                       public void run() {
                                           arrayList = JsonManager.toArrayList(msg);
                                       }
                                   },

                                   new Runnable() {
                                       @Override
                                       public void run() {
                                           listener.onSuccess(arrayList);
                                       }
                                   }
                           );
                        } catch (Exception e){
                            listener.onError(e.toString());
                        }
                    }

                    @Override
                    public void onErrorResponse(String tag, String message) {
                        listener.onError(message);
                    }
                });
    }
    /**
     * Loads the feed for the signed-in account, so the credential map goes with the request.
     */
    public void loadList(final Interfaces.onArrayLoadedListener listener){
        HashMap<String,Object> params = new HashMap<>();
        params.put("email", account.getEmail());
        params.put("password", account.getPassword());
        new NetworkUtil.Builder(activity)
                .type(NetworkUtil.Type.PARAM)
                .method(NetworkUtil.Method.POST)
                .params(params)
                .url("https://api.example/api/sketchcode/feed/list.php")
                .requestThreaded(new NetworkUtil.Listener() {
                    @Override
                    public void onResponse(String tag, final String msg) {
                        try{
                            new ThreadLoader(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            arrayList = JsonManager.toArrayList(msg);
                                            // Reverses the server order in place before delivery,
                                            // so a reply of [A, B, C] reaches the listener as [C,
                                            // B, A]; loadAllNews skips this step.
                                            Collections.reverse(arrayList);
                                        }
                                    },

                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onSuccess(arrayList);
                                        }
                                    }
                            );
                        } catch (Exception e){
                            listener.onError(e.toString());
                        }
                    }

                    @Override
                    public void onErrorResponse(String tag, String message) {
                        listener.onError(message);
                    }
                });
    }
    /**
     * Deletes post id with the account's credentials; the outcome code is read through
     * MathUtil.fromObject rather than a cast.
     */
    public void deletePost(final String id,
                           final Interfaces.DeleteInterface listener){
        HashMap<String,Object> params = new HashMap<>();
        params.put("email", account.getEmail());
        params.put("password", account.getPassword());
        params.put("id", id);
        new NetworkUtil.Builder(activity)
                .type(NetworkUtil.Type.PARAM)
                .method(NetworkUtil.Method.POST)
                .params(params)
                .url("https://api.example/api/sketchcode/feed/delete.php")
                .requestThreaded(new NetworkUtil.Listener() {
                    @Override
                    public void onResponse(String tag, String msg) {
                        try{
                            HashMap responseMap = JsonManager.toHashMap(msg);

                            // A code of 0 means deleted; any other value forwards only the
                            // server's message text, with no numeric code.
                            if (MathUtil.fromObject(responseMap.get("code")) == 0){
                                listener.onDeleted();
                            } else {
                                listener.onError(responseMap.get("message").toString());
                            }
                        } catch (Exception e){
                            // Parse failures report the exception's localized message, so callers
                            // get text only.
                            listener.onError(e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onErrorResponse(String tag, String message) {
                        listener.onError(message);
                    }
                });
    }
    /**
     * Loads the posts of the given uid by GET without credentials, reversed the same way as
     * loadList.
     */
    public void loadUserList(String uid, final Interfaces.onArrayLoadedListener listener){
        HashMap<String,Object> params = new HashMap<>();
        params.put("uid", uid);
        new NetworkUtil.Builder(activity)
                .type(NetworkUtil.Type.PARAM)
                .method(NetworkUtil.Method.GET)
                .params(params)
                .url("https://api.example/api/sketchcode/feed/user_list.php")
                .requestThreaded(new NetworkUtil.Listener() {
                    @Override
                    public void onResponse(String tag, final String msg) {
                        try{
                            new ThreadLoader(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            arrayList = JsonManager.toArrayList(msg);
                                            Collections.reverse(arrayList);
                                        }
                                    },

                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onSuccess(arrayList);
                                        }
                                    }
                            );
                        } catch (Exception e){
                            listener.onError(e.toString());
                        }
                    }

                    @Override
                    public void onErrorResponse(String tag, String message) {
                        listener.onError(message);
                    }
                });
    }
    /**
     * Likes postId for the signed-in account; the listener receives -1 for a reply that cannot be
     * read, -2 for a transport error, and otherwise the server's own code.
     */
    public void likePost(String postId,
                           final Interfaces.LikeInterface listener){
        RequestNetwork r = new RequestNetwork(activity);
        HashMap<String,Object> map = new HashMap<>();
        map.put("email", account.getEmail());
        map.put("password", account.getPassword());
        map.put("postId", postId);
        r.setParams(map, 0);
        r.startRequestNetwork("POST", "https://api.example/api/sketchcode/feed/like.php", "Like Post", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String message) {
                try{
                    System.out.println("Response: " + message);
                    HashMap responseMap = JsonManager.toHashMap(message);
                    // Casting needs the parsed "code" to be a Double; a different type throws
                    // ClassCastException and is reported as -1.
                    if (((double)responseMap.get("code")) == 0){
                        listener.onLiked();
                    } else {
                        listener.onError((double)responseMap.get("code"), responseMap.get("message").toString());
                    }
                } catch (Exception e){
                    listener.onError(-1, e.getMessage());
                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                listener.onError(-2, message);
            }
        });
    }
    /**
     * Mirrors likePost against the unlike endpoint, but reads the code through MathUtil.fromObject
     * instead of a double cast; success is reported through the same onLiked callback.
     */
    public void unlikePost(String postId,
                         final Interfaces.LikeInterface listener){
        RequestNetwork r = new RequestNetwork(activity);
        HashMap<String,Object> map = new HashMap<>();
        map.put("email", account.getEmail());
        map.put("password", account.getPassword());
        map.put("postId", postId);
        r.setParams(map, 0);
        r.startRequestNetwork("POST", "https://api.example/api/sketchcode/feed/unlike.php", "Like Post", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String message) {
                try{
                    HashMap responseMap = JsonManager.toHashMap(message);
                    if (MathUtil.fromObject(responseMap.get("code")) == 0){
                        listener.onLiked();
                    } else {
                        listener.onError(MathUtil.fromObject(responseMap.get("code")), responseMap.get("message").toString());
                    }
                } catch (Exception e){
                    listener.onError(-1, e.getMessage());
                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                listener.onError(-2, message);
            }
        });
    }
    /**
     * Creates a post from text and a list of file strings, sent with the account's credentials.
     */
    public void addPost(String text,
                        ArrayList<String> files,
                        final Interfaces.UploadListener listener){
        RequestNetwork r = new RequestNetwork(activity);
        HashMap<String,Object> map = new HashMap<>();
        map.put("email", account.getEmail());
        map.put("password", account.getPassword());
        map.put("text", text);
        // The list travels as one JSON array string, so a list holding a.png and b.png becomes the
        // single value ["a.png","b.png"], and an empty list becomes [].
        map.put("files", new Gson().toJson(files));
        r.setParams(map, 0);
        r.startRequestNetwork("POST", "https://api.example/api/sketchcode/feed/new.php", "new Post", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String message) {
                try{
                    HashMap responseMap = JsonManager.toHashMap(message);
                    // 0 means the post was created; other codes are forwarded with the server
                    // message.
                    if (MathUtil.fromObject(responseMap.get("code")) == 0){
                        listener.onUploaded();
                    } else {
                        listener.onError(MathUtil.fromObject(responseMap.get("code")), responseMap.get("message").toString());
                    }
                } catch (Exception e){
                    // A reply that cannot be read is reported as -2, the same code used for
                    // transport errors below, not -1 as in likePost.
                    listener.onError(-2, e.getMessage());
                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                listener.onError(-2, message);
            }
        });
    }
}
