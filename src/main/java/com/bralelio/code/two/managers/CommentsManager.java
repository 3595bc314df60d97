/*
 * Talks to the comment endpoints for one Activity: listing the comments of a post, adding one and
 * deleting one. Each call builds a parameter map, with the account's email and password for the
 * two writes, starts a RequestNetwork request and maps the reply onto the listener. Both writes
 * succeed only when the reply's "code" field is 0.
 */
package com.bralelio.code.two.managers;

import android.app.Activity;

import com.bralelio.code.two.R;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.utils.RequestNetwork;

import java.util.HashMap;

public class CommentsManager {
    protected Activity activity;
    protected Account account;
    /**
     * Values a caller can pass as the type argument of sendComment, which sends it unchanged as
     * "commentType".
     */
    public static int TYPE_TEXT = 0;
    public static int TYPE_IMAGE = 1;

    public CommentsManager(Activity activity){
        this.activity = activity;
        account = new Account(activity);
    }
    /**
     * Lists comments for the post id by GET; the reply must be a JSON array.
     */
    public void loadComments(String id, final Interfaces.onArrayLoadedListener listener){
        HashMap<String,Object> map = new HashMap<>();
        map.put("id", id);

        RequestNetwork r = new RequestNetwork(activity)
                .setParams(map, 0);
        r.startRequestNetwork("GET", "https://api.example/api/sketchcode/comments/list.php", "Load list comments", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String message) {
                try{
                    listener.onSuccess(JsonManager.toArrayList(message));
                } catch (NullPointerException e){
                    listener.onError(activity.getString(R.string.connerror));
                } catch (Exception e){
                    listener.onError(e.getMessage());
                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                // Transport errors get the same connection-error text with ": " and the request's
                // message appended.
                listener.onError(activity.getString(R.string.connerror).concat(": ") + message);
            }
        });
    }
    public void sendComment(String text,
                            String postId,
                            int type,
                            final Interfaces.SendInterface listener){
        // Email and password come from the Account built in the constructor and travel with every
        // comment.
        HashMap<String,Object> map = new HashMap<>();
        map.put("email", account.getEmail());
        map.put("password", account.getPassword());
        map.put("postId", postId);
        map.put("value", text);
        map.put("commentType",type);

        RequestNetwork r = new RequestNetwork(activity).setParams(map, 0);
        r.startRequestNetwork("POST", "https://api.example/api/sketchcode/comments/addComment.php", "Add comment", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String message) {
                try{
                    System.out.println("Response: " + message);
                    HashMap responseMap = JsonManager.toHashMap(message);
                    // The cast needs the parsed "code" to be a Double; any other type throws
                    // ClassCastException, which the catch below reports as -1. Non-zero codes are
                    // passed on as a double together with the server message.
                    if (((double)responseMap.get("code")) == 0){
                        listener.onSent();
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
     * Deletes the comment with the given id using the account's credentials; unlike sendComment,
     * failures carry only a message, with no numeric code.
     */
    public void deleteComment(String id,
                              final Interfaces.DeleteInterface listener){
        HashMap<String,Object> map = new HashMap<>();
        map.put("email", account.getEmail());
        map.put("password", account.getPassword());
        map.put("id", id);

        RequestNetwork r = new RequestNetwork(activity).setParams(map, 0);
        r.startRequestNetwork("POST", "https://api.example/api/sketchcode/comments/deleteComment.php", "delete comment", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String message) {
                try{
                    HashMap responseMap = JsonManager.toHashMap(message);
                    if (((double)responseMap.get("code")) == 0){
                        listener.onDeleted();
                    } else {
                        listener.onError(responseMap.get("message").toString());
                    }
                } catch (Exception e){
                    listener.onError(e.getMessage());
                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                listener.onError(message);
            }
        });
    }
}
