/*
 * Every public method starts from the map built by params, which holds the account's email and
 * password and also the chat id when one is given, adds its own fields, and posts it through post.
 * Replies take one of four paths. loadArray needs a JSON list. send needs an object whose code is
 * 0. getChatData and leaveFromChat read code and message themselves. getCountMessages passes the
 * text on unparsed. Where a numeric code is reported, -1 means the reply could not be read and -2
 * means the request failed.
 */
package com.bralelio.code.two.managers;

import android.app.Activity;

import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.items.ResponseMessage;
import com.bralelio.code.two.utils.MathUtil;
import com.bralelio.code.two.utils.NetworkUtil;

import java.util.HashMap;

/**
 * Chats of the signed-in account: the list, messages, members and the chat icon. Every call sends
 * the account's email and password. Built off the UI thread by MessagesAdapter, so the constructor
 * only keeps references; results arrive on the activity's UI thread.
 */
public class SketchcodeMessengerManager {

    /**
     * Values for the type argument of addMessage.
     */
    public static int TYPE_MESSAGE = 0;
    public static int TYPE_IMAGE = 1;

    protected Activity activity;
    protected Account account;

    /**
     * Only the Account is built here. params reads its email and password again on every request.
     */
    public SketchcodeMessengerManager(Activity activity) {
        this.activity = activity;
        account = new Account(activity);
    }

    /** The chats the account is in: uid (chat id), name, avatar, lastmsg. */
    public void loadList(Interfaces.onArrayLoadedListener listener) {
        loadArray("https://api.example/api/sketchcode/messenger/list.php", params(null), listener);
    }

    public void addChat(String name, Interfaces.AddInterface listener) {
        // Sends the new chat's name with the credentials and no chat id; added turns the result
        // into onAdded or onError.
        var map = params(null);
        map.put("name", name);
        send("https://api.example/api/sketchcode/messenger/addChat.php", map, added(listener));
    }

    /** The chat's messages, oldest first: user, userdata, value, time, type. */
    public void loadChat(String chatId, Interfaces.onArrayLoadedListener listener) {
        loadArray("https://api.example/api/sketchcode/messenger/loadChat.php", params(chatId), listener);
    }

    /**
     * type is put into the map as an int next to value.
     */
    public void addMessage(String value, int type, String chatId, Interfaces.AddInterface listener) {
        var map = params(chatId);
        map.put("value", value);
        map.put("type", type);
        send("https://api.example/api/sketchcode/messenger/addMessage.php", map, added(listener));
    }

    /** The number of messages in the chat, as the server's plain text. */
    public void getCountMessages(String chatId, Interfaces.LoadListener listener) {
        // The reply text goes to onLoaded without any parsing, so whatever the server answers
        // counts as loaded. Only a failed request reaches onError.
        post("https://api.example/api/sketchcode/messenger/count.php", params(chatId), new NetworkUtil.Listener() {
            @Override
            public void onResponse(String tag, String response) {
                listener.onLoaded(response);
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                listener.onError(message);
            }
        });
    }

    /** The chat's name, avatar and users_in (JSON text of the members' uids) as a HashMap. */
    public void getChatData(String chatId, Interfaces.DataListener listener) {
        post("https://api.example/api/sketchcode/messenger/chatData.php", params(chatId), new NetworkUtil.Listener() {
            @Override
            public void onResponse(String tag, String response) {
                HashMap<String, Object> map;
                try {
                    map = JsonManager.toHashMap(response);
                } catch (Exception e) {
                    listener.onError(e.getMessage());
                    return;
                }
                // There are four outcomes. A parse exception sends its message. A null map sends
                // the raw text as the error. A code key that is not 0 sends the server's message.
                // Anything else sends the whole map, code included, to onSuccess. For example,
                // {"name":"x"} without a code is a success.
                if (map == null) {
                    listener.onError(response);
                } else if (map.containsKey("code") && MathUtil.fromObject(map.get("code")) != 0) {
                    listener.onError(String.valueOf(map.get("message")));
                } else {
                    listener.onSuccess(map);
                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                listener.onError(message);
            }
        });
    }

    /**
     * Only the icon's URL string is sent. The caller's UploadListener goes straight to send, with
     * no added adapter.
     */
    public void newIcon(String chatId, String iconUrl, Interfaces.UploadListener listener) {
        var map = params(chatId);
        map.put("icon", iconUrl);
        send("https://api.example/api/sketchcode/messenger/newIcon.php", map, listener);
    }

    /**
     * Every outcome arrives as a single ResponseMessage. It carries the server's code and message,
     * or -1 with the exception text when the reply cannot be read or has no message, or -2 with
     * the network message.
     */
    public void leaveFromChat(String chatId, Interfaces.OnResponse listener) {
        post("https://api.example/api/sketchcode/messenger/leave.php", params(chatId), new NetworkUtil.Listener() {
            @Override
            public void onResponse(String tag, String response) {
                try {
                    HashMap<String, Object> map = JsonManager.toHashMap(response);
                    listener.onResponse(new ResponseMessage(MathUtil.fromObject(map.get("code")), map.get("message").toString()));
                } catch (Exception e) {
                    listener.onResponse(new ResponseMessage(-1, e.getMessage()));
                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                listener.onResponse(new ResponseMessage(-2, message));
            }
        });
    }

    /**
     * Adapts an AddInterface to the UploadListener that send calls: onUploaded becomes onAdded,
     * and the numeric code is passed on unchanged.
     */
    private Interfaces.UploadListener added(Interfaces.AddInterface listener) {
        return new Interfaces.UploadListener() {
            @Override
            public void onUploaded() {
                listener.onAdded();
            }

            @Override
            public void onError(double code, String message) {
                listener.onError(code, message);
            }
        };
    }

    /**
     * All requests of this class share this setup: POST, parameters of type PARAM, sent through
     * requestThreaded.
     */
    private void post(String url, HashMap<String, Object> params, NetworkUtil.Listener listener) {
        new NetworkUtil.Builder(activity)
                .url(url)
                .type(NetworkUtil.Type.PARAM)
                .params(params)
                .method(NetworkUtil.Method.POST)
                .requestThreaded(listener);
    }

    // The account's credentials, plus the chat id when there is one.
    private HashMap<String, Object> params(String chatId) {
        // A new map is built on each call, so keys added by one method never reach another
        // request. The chat id travels under the key id.
        var map = new HashMap<String, Object>();
        map.put("email", account.getEmail());
        map.put("password", account.getPassword());
        if (chatId != null) {
            map.put("id", chatId);
        }
        return map;
    }

    private void loadArray(String url, HashMap<String, Object> params, Interfaces.onArrayLoadedListener listener) {
        post(url, params, new NetworkUtil.Listener() {
            @Override
            public void onResponse(String tag, String response) {
                try {
                    // Success only when JsonManager.toArrayList parses the reply. Otherwise the
                    // exception's message goes to onError.
                    listener.onSuccess(JsonManager.toArrayList(response));
                } catch (Exception e) {
                    // An error reply is an object, not a list.
                    listener.onError(e.getMessage());
                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                listener.onError(message);
            }
        });
    }

    // A reply of {"code":0} is success; any other code comes with the server's message.
    private void send(String url, HashMap<String, Object> params, Interfaces.UploadListener listener) {
        post(url, params, new NetworkUtil.Listener() {
            @Override
            public void onResponse(String tag, String response) {
                try {
                    HashMap<String, Object> map = JsonManager.toHashMap(response);
                    // A non-zero code with no message throws on toString inside the try, so the
                    // caller gets -1 with the exception text instead of the server's code.
                    if (MathUtil.fromObject(map.get("code")) == 0) {
                        listener.onUploaded();
                    } else {
                        listener.onError(MathUtil.fromObject(map.get("code")), map.get("message").toString());
                    }
                } catch (Exception e) {
                    listener.onError(-1, e.getMessage());
                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                listener.onError(-2, message);
            }
        });
    }
}
