/*
 * Talks to the notification endpoints of a remote API for the signed-in account, and turns server
 * placeholder text into localized strings. Each instance keeps an Activity and an Account built
 * from it. The three request methods read the email and password from that Account, plus the uid
 * for the count, and post them as parameters. Results come back asynchronously through the
 * listener passed in: initList parses the reply into a list, getNewNotificationCount hands over
 * the raw reply, and readAll ignores it. parseMessage is static and needs only a Context.
 */
package com.bralelio.code.two.managers;

import android.app.Activity;
import android.content.Context;

import com.bralelio.code.two.R;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.utils.NetworkUtil;
import com.bralelio.code.two.utils.RequestNetwork;

import java.util.HashMap;

public class NotificationManager {

    /**
     * Replaced in initList by ContextContainer.activity when it is null; the other request methods
     * use it as is.
     */
    protected Activity activity;
    /**
     * Built once from the constructor's activity, and never reassigned, so the fallback in
     * initList does not change which Account supplies the credentials.
     */
    protected Account account;

    // Replaces the placeholders in a server message with localized strings
    public static String parseMessage(String message, Context context){
        // Each replaceAll treats its first argument as a regex, so the placeholder text must stay
        // free of regex metacharacters; only the last two end in '%?', so they match with or
        // without their closing '%'. The replacement goes through Matcher rules too, so a
        // localized string containing '$' or '\' would break it.
        return message
                .replaceAll("%moreblock_declined%", context.getString(R.string.moreblock_declined))
                .replaceAll("%moreblock_accepted%", context.getString(R.string.moreblock_accepted))
                .replaceAll("%accepted%", context.getString(R.string.accepted))
                .replaceAll("%not_accepted%", context.getString(R.string.not_accepted))
                .replaceAll("%announcement%", context.getString(R.string.announcement))
                .replaceAll("%info%", context.getString(R.string.info))
                .replaceAll("%account_strict_msg%", context.getString(R.string.notification_account_strict))
                .replaceAll("%code_accepted%", context.getString(R.string.your_code_accepted))
                .replaceAll("%code_declined%", context.getString(R.string.your_code_declined))
                .replaceAll("%your_post_commented%", context.getString(R.string.your_post_commented))
                .replaceAll("%technical_timeout%", context.getString(R.string.technicaltimeoutmsg))
                .replaceAll("%commented_your_project%?", context.getString(R.string.user_commented_project))
                .replaceAll("%liked_your_project%?", context.getString(R.string.user_liked_project));
    }

    public NotificationManager(Activity activity) {
        this.activity = activity;
        account = new Account(activity);
    }


    /**
     * Notification type codes, numbered consecutively from 0 to 5.
     */
    public static int typeDefault = 0;
    public static int typeAccept = 1;
    public static int typeDecline = 2;
    public static int typeNewComment = 3;
    public static int typeImportantMsg = 4;
    public static int typeSubscribed = 5;

    /**
     * Loads the notification list for the stored credentials and delivers the list that
     * JsonManager.toArrayList builds from the reply, after printing the raw reply. A parse
     * failure, or an exception thrown by the listener's own onSuccess, is reported through onError
     * with e.toString(), so the message includes the exception class.
     */
    public void initList(Interfaces.onArrayLoadedListener onArrayLoadedListener){
        // Only fills a null activity, and the RequestNetwork below gets whichever activity
        // results, which is still null if both are null.
        if (activity == null && ContextContainer.activity != null){
            activity = ContextContainer.activity;
        }
        var map = new HashMap<String, Object>();
        map.put("email", account.getEmail());
        map.put("password", account.getPassword());

        var requestNetwork = new RequestNetwork(activity);
        requestNetwork.setParams(map, 0);
        requestNetwork.startRequestNetwork("POST", "https://api.example/api/sketchcode/notification/list.php", "", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String response) {
                System.out.println(response);
                try {
                    onArrayLoadedListener.onSuccess(JsonManager.toArrayList(response));
                } catch (Exception e) {
                    System.out.println(e);
                    onArrayLoadedListener.onError(e.toString());
                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                System.out.println(message);
                onArrayLoadedListener.onError(message);
            }
        });
    }

    /**
     * Sends the email, password and uid, and passes the reply string to onSuccess without parsing
     * it. If onSuccess throws, it is called a second time with 0, so a listener may see two calls
     * for one reply.
     */
    public void getNewNotificationCount(Interfaces.DataListener dataListener){
        var map = new HashMap<String, Object>();
        map.put("email", account.getEmail());
        map.put("password", account.getPassword());
        map.put("uid", account.getUid());

        new NetworkUtil.Builder(activity)
                .url("https://api.example/api/sketchcode/notification/countnew.php")
                .params(map)
                .type(NetworkUtil.Type.PARAM)
                .method(NetworkUtil.Method.POST).requestThreaded(new NetworkUtil.Listener() {
                    @Override
                    public void onResponse(String tag, String response) {
                        try {
                            dataListener.onSuccess(response);
                        } catch (Exception ex){
                            dataListener.onSuccess(0);
                        }
                    }

                    @Override
                    public void onErrorResponse(String tag, String message) {
                        dataListener.onError(message);
                    }
                });
    }

    /**
     * Marks all notifications as read on the server. Both callbacks are empty, so the caller
     * learns of neither success nor failure, and neither callback reads the "Count" tag.
     */
    public void readAll(){
        var map = new HashMap<String, Object>();
        map.put("email", account.getEmail());
        map.put("password", account.getPassword());

        var requestNetwork = new RequestNetwork(activity);
        requestNetwork.setParams(map, 0);
        requestNetwork.startRequestNetwork("POST", "https://api.example/api/sketchcode/notification/readAll.php", "Count", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String response) {

            }

            @Override
            public void onErrorResponse(String tag, String message) {
            }
        });
    }

}
