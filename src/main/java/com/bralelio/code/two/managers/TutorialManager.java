/*
 * loadList posts with no parameters and gives the listener the parsed JSON array. sendTutorial
 * posts the account's email and password with the tutorial's name, icon URL and block JSON. It
 * reports success when the reply's code is 0, -1 when the reply cannot be read, and -2 when the
 * request fails. Each call makes its own RequestNetwork.
 */
package com.bralelio.code.two.managers;

import android.app.Activity;

import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.utils.MathUtil;
import com.bralelio.code.two.utils.RequestNetwork;

import java.util.HashMap;

/**
 * The tutorials list and publishing. A published tutorial is listed once a moderator accepts it.
 */
public class TutorialManager {

    /**
     * The "type" of each block of a tutorial ({type, value[, height]}).
     */
    public static class Types {
        /**
         * Values for the type field of each block in the itemsJson passed to sendTutorial.
         */
        public static final String TITLE = "title";
        public static final String TEXT = "text";
        public static final String IMAGE = "image";
        public static final String MOREBLOCK = "moreblock";
        public static final String LINK = "link";
        public static final String WEBVIEW = "webview";
    }

    protected Activity activity;
    /**
     * Assigned only in sendTutorial, so it stays null until the first upload.
     */
    Account account;

    public TutorialManager(Activity activity){
        this.activity = activity;
    }

    private Activity getActivity(){
        return activity;
    }

    // Items: title, author, icon, href, id, ver
    public void loadList(final Interfaces.onArrayLoadedListener listener){
        // No params are set, so the request carries only the method, the URL and the tag, which
        // comes back to the listener and is not used here.
        new RequestNetwork(getActivity()).startRequestNetwork("POST", "https://api.example/api/sketchcode/tutorials/list.php", "Get list tutorials", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String message) {
                try{
                    listener.onSuccess(JsonManager.toArrayList(message));
                }catch (Exception e){
                    listener.onError(e.getMessage());
                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                listener.onError(message);
            }
        });
    }

    // itemsJson is the JSON array of the tutorial's blocks
    public void sendTutorial(String name, String iconUrl, String itemsJson, final Interfaces.UploadListener listener){
        // A new Account on each send, so the credentials are read when the upload starts.
        account = new Account(getActivity());
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", account.getEmail());
        params.put("password", account.getPassword());
        params.put("name", name);
        params.put("icon", iconUrl);
        params.put("data", itemsJson);

        RequestNetwork r = new RequestNetwork(getActivity());
        r.setParams(params, 0);
        r.startRequestNetwork("POST", "https://api.example/api/sketchcode/tutorials/new.php", "Upload tutorial", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String message) {
                try{
                    HashMap<String, Object> responseMap = JsonManager.toHashMap(message);
                    // A non-zero code with no message throws inside the try and is reported as -1.
                    if (MathUtil.fromObject(responseMap.get("code")) == 0){
                        listener.onUploaded();
                    } else {
                        listener.onError(MathUtil.fromObject(responseMap.get("code")), responseMap.get("message").toString());
                    }
                } catch (Exception e){
                    // The error text here is e.toString(), which includes the exception's class
                    // name, whereas loadList passes only getMessage.
                    listener.onError(-1, e.toString());
                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                listener.onError(-2, message);
            }
        });
    }
}
