/*
 * Keeps the signed-in account in the private "account" SharedPreferences and talks to the
 * backend's account endpoints. Each request method builds a parameter map, usually the stored
 * email and password plus one new value, sends it through RequestNetwork or NetworkUtil, parses
 * the JSON reply with JsonManager and reports to the caller's listener: a code of 0 means success,
 * and any other code carries the server message. Login and registration store email, password and
 * the "newver" flag that isLogin requires. Construction then refreshes name, avatar, uid and
 * moderator through UsersProfilesManager.
 */
package com.bralelio.code.two.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.bralelio.code.two.R;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.utils.MathUtil;
import com.bralelio.code.two.utils.NetworkUtil;
import com.bralelio.code.two.utils.RequestNetwork;

import java.util.HashMap;

public class Account {

    /**
     * Backing store for every getter and setter; it is chosen in the constructor and chosen again
     * in initilize.
     */
    private SharedPreferences data;

    /**
     * May be null, in which case ContextContainer.context supplies the preferences and the same
     * null is handed to RequestNetwork and NetworkUtil.
     */
    private Activity activity;

    public Account(Activity activity) {
        this.activity = activity;
        // Without an activity the code falls back to ContextContainer.context, so that field must
        // already be set when an Account is built with null.
        if (activity != null) {
            data = getActivity().getSharedPreferences("account", Context.MODE_PRIVATE);
        } else {
            data = ContextContainer.context.getSharedPreferences("account", Context.MODE_PRIVATE);
        }
        // initilize repeats the preference lookup and may start a profile fetch.
        initilize();
    }

    private Activity getActivity() {
        return this.activity;
    }

    /**
     * The response argument is posted under "response" beside the credentials. The listener gets
     * the server's own non-zero code on refusal, -2 when the reply cannot be parsed or lacks a
     * field, and 100 when the request itself fails.
     */
    public void register(String email, String password, String response, Interfaces.onAuthCompleted listener) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("email", email);
        m.put("password", password);
        m.put("response", response);
        RequestNetwork r = new RequestNetwork(getActivity());
        r.setParams(m, 0);
        r.startRequestNetwork("POST", "https://backend.example/api/sketchcode/account/register_account.php", "Registration", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String response) {
                System.out.println("Response; " + response);
                try {
                    HashMap<String, Object> m = JsonManager.toHashMap(response);
                    // Credentials are stored only on code 0, and setting newver here is what lets
                    // isLogin accept them later.
                    if (MathUtil.fromObject(m.get("code")) == 0) {
                        // Each put uses its own editor and commit, so the three values are written
                        // synchronously, one after another.
                        data.edit().putString("email", email).commit();
                        data.edit().putString("password", password).commit();
                        data.edit().putBoolean("newver", true).commit();
                        listener.onSuccess();
                    } else {
                        listener.onError(MathUtil.fromObject(m.get("code")), m.get("message").toString());
                    }
                } catch (Exception e) {
                    listener.onError(-2, e.getMessage());
                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                listener.onError(100, message);
            }
        });
    }

    /**
     * Posts the captcha with the stored email through NetworkUtil's requestThreaded. Unlike the
     * other methods, the server's code is not forwarded: a refusal gives -1, a parse failure -2
     * and a transport failure -3.
     */
    public void sendConfirmation(String captcha, Interfaces.SendInterface listener) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("captcha", captcha);

        m.put("email", getEmail());
        new NetworkUtil.Builder(activity).type(NetworkUtil.Type.PARAM).url("https://backend.example/api/sketchcode/account-confirmation/makeconfirmation.php").method(NetworkUtil.Method.POST).params(m)
                .requestThreaded(new NetworkUtil.Listener() {
                    @Override
                    public void onResponse(String tag, String response) {

                        try {
                            HashMap<String, Object> responseMap = JsonManager.toHashMap(response);
                            if (MathUtil.fromObject(responseMap.get("code")) == 0) {
                                listener.onSent();
                            } else {
                                listener.onError(-1, responseMap.get("message").toString());
                            }
                        } catch (Exception e) {
                            listener.onError(-2, e.getMessage());
                        }
                    }

                    @Override
                    public void onErrorResponse(String tag, String message) {
                        listener.onError(-3, message);
                    }
                });

    }

    /**
     * The final clear empties the whole "account" store, so name, avatar and the newver flag go as
     * well, not only the keys removed above. apply updates the in-memory values at once and writes
     * to disk later.
     */
    public void logout() {
        this.data.edit().remove("email").apply();
        this.data.edit().remove("password").apply();
        this.data.edit().remove("uid").apply();
        this.data.edit().remove("moderator").apply();
        this.data.edit().clear().apply();
    }

    /**
     * Authenticates with the stored email and password. The code is cast straight to Double, so a
     * missing or non-Double code throws and is reported as -2, while transport failures give 100.
     */
    public void changeStatus(String status, Interfaces.ChangeListener listener) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("email", getEmail());
        m.put("password", getPassword());
        m.put("status", status);
        RequestNetwork r = new RequestNetwork(getActivity());
        r.setParams(m, 0);
        r.startRequestNetwork("POST", "https://backend.example/api/sketchcode/account/changeStatus.php", "Change status", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String response) {
                try {
                    HashMap<String, Object> m = JsonManager.toHashMap(response);
                    if ((Double) m.get("code") == 0) {
                        listener.onChanged();
                    } else {
                        listener.onError((Double) m.get("code"), m.get("message").toString());
                    }
                } catch (Exception e) {
                    listener.onError(-2, e.getMessage());
                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                listener.onError(100, message);
            }
        });
    }



    /**
     * Same flow as changeStatus, but the code is read through MathUtil.fromObject. The locally
     * stored name is left unchanged; setName or updateData refresh it.
     */
    public void changeName(String name, Interfaces.ChangeListener listener) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("email", getEmail());
        m.put("password", getPassword());
        m.put("name", name);
        RequestNetwork r = new RequestNetwork(getActivity());
        r.setParams(m, 0);
        r.startRequestNetwork("POST", "https://backend.example/api/sketchcode/account/changeName.php", "Change status", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String response) {
                try {
                    HashMap<String, Object> m = JsonManager.toHashMap(response);
                    if (MathUtil.fromObject(m.get("code")) == 0) {
                        listener.onChanged();
                    } else {
                        listener.onError(MathUtil.fromObject(m.get("code")), m.get("message").toString());
                    }
                } catch (Exception e) {
                    listener.onError(-2, e.getMessage());
                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                listener.onError(100, message);
            }
        });
    }

    /**
     * commit writes synchronously, so the new password is saved before the caller continues.
     */
    public void setPassword(String pass) {
        this.data.edit().putString("password", pass).commit();
    }

    /**
     * Sends the current stored password for authentication and the new one as "newpassword".
     */
    public void changePassword(String newPassword, Interfaces.ChangeListener listener) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("email", getEmail());
        m.put("password", getPassword());
        m.put("newpassword", newPassword);
        RequestNetwork r = new RequestNetwork(getActivity());
        r.setParams(m, 0);
        r.startRequestNetwork("POST", "https://backend.example/api/sketchcode/account/changePassword.php",
                "New Avatar", new RequestNetwork.RequestListener() {
                    @Override
                    public void onResponse(String tag, String response) {
                        try {
                            System.out.println(response);
                            HashMap<String, Object> m = JsonManager.toHashMap(response);
                            if ((Double) m.get("code") == 0) {
                                // The new password is stored only after the server accepts it, so
                                // every following request authenticates with it instead of the old
                                // one.
                                setPassword(newPassword);
                                listener.onChanged();
                            } else {
                                listener.onError((Double) m.get("code"), m.get("message").toString());
                            }
                        } catch (Exception e) {
                            // A NullPointerException, for example from a missing code or message
                            // field, becomes code -1 with the connerror string resource. Other
                            // exceptions give -2 with their message, and transport failures give
                            // -1.
                            if (e instanceof NullPointerException) {
                                listener.onError(-1, activity.getString(R.string.connerror));

                            } else {
                                listener.onError(-2, e.getMessage());
                            }
                        }

                    }

                    @Override
                    public void onErrorResponse(String tag, String message) {
                        listener.onError(-1, message);
                    }
                });
    }

    /**
     * imageData is posted as the "avatar" parameter, and errors map as in changePassword. The
     * stored avatar is not updated here; setAvatar or updateData do that.
     */
    public void changeProfileIcon(String imageData, Interfaces.ChangeListener listener) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("email", getEmail());
        m.put("password", getPassword());
        m.put("avatar", imageData);
        RequestNetwork r = new RequestNetwork(getActivity());
        r.setParams(m, 0);
        r.startRequestNetwork("POST", "https://backend.example/api/sketchcode/account/newavatar.php", "New Avatar", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String response) {
                try {
                    HashMap<String, Object> m = JsonManager.toHashMap(response);
                    if ((Double) m.get("code") == 0) {
                        listener.onChanged();
                    } else {
                        listener.onError((Double) m.get("code"), m.get("message").toString());
                    }
                } catch (Exception e) {
                    if (e instanceof NullPointerException) {
                        listener.onError(-1, activity.getString(R.string.connerror));

                    } else {
                        listener.onError(-2, e.getMessage());
                    }
                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                listener.onError(-1, message);
            }
        });
    }

    /**
     * On success this stores the same values as register, without the response field. The code is
     * cast to Double, so a non-Double code falls through to -2.
     */
    public void login(String email, String password, Interfaces.onAuthCompleted listener) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("email", email);
        m.put("password", password);
        RequestNetwork r = new RequestNetwork(getActivity());
        r.setParams(m, 0);
        r.startRequestNetwork("POST", "https://backend.example/api/sketchcode/account/login.php", "Registration", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String response) {
                try {
                    HashMap<String, Object> m = JsonManager.toHashMap(response);
                    if ((Double) m.get("code") == 0) {
                        data.edit().putString("email", email).commit();
                        data.edit().putString("password", password).commit();
                        data.edit().putBoolean("newver", true).commit();
                        listener.onSuccess();
                    } else {
                        listener.onError((Double) m.get("code"), m.get("message").toString());
                    }
                } catch (Exception e) {
                    listener.onError(-2, e.getMessage());
                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                listener.onError(100, message);
            }
        });
    }

    /**
     * Returns true only for a non-blank email with newver set to true. Any other state calls
     * logout, which wipes every stored value, so this check has a side effect: an email saved
     * without newver returns false and is erased.
     */
    public boolean isLogin() {
        if (!data.getString("email", "").trim().equals("") && data.getBoolean("newver", false)) {
            return true;
        } else {
            logout();
            return false;
        }
    }

    public String getPassword() {
        return this.data.getString("password", "");
    }

    public String getEmail() {
        return data.getString("email", "");
    }

    /**
     * Falls back to a fixed display name until a profile fetch stores one.
     */
    public String getName() {
        return data.getString("name", "Sketchcode User");
    }

    public boolean isModerator() {
        return data.getBoolean("moderator", false);
    }

    public String getUid() {
        return data.getString("uid", "");
    }

    public void setUid(String uid) {
        data.edit().putString("uid", uid).commit();
    }

    /**
     * apply writes asynchronously; returning this allows chaining with setModerator.
     */
    public Account setName(String name) {
        data.edit().putString("name", name).apply();
        return this;
    }

    public Account setModerator(boolean moderator) {
        data.edit().putBoolean("moderator", moderator).apply();
        return this;
    }

    /**
     * Posts "subuid" with the stored credentials. The casts to double unbox the reply's code, so
     * it must be a Double. SubInterface takes the message first: refusals pass the server code,
     * exceptions -1 and transport failures -2. Returns this for chaining.
     */
    public Account subTo(String uid, Interfaces.SubInterface subInterface) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("email", getEmail());
        m.put("password", getPassword());
        m.put("subuid", uid);
        RequestNetwork r = new RequestNetwork(getActivity());
        r.setParams(m, 0);
        r.startRequestNetwork("POST", "https://backend.example/api/sketchcode/account/sub.php", "Sub to user", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String response) {
                try {
                    HashMap<String, Object> m = JsonManager.toHashMap(response);
                    if ((double) m.get("code") == 0) {
                        subInterface.onSuccess();

                    } else {
                        subInterface.onError(m.get("message").toString(), (double) m.get("code"));
                    }
                } catch (Exception e) {
                    subInterface.onError(e.getMessage(), -1);

                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                subInterface.onError(message, -2);

            }
        });
        return this;
    }

    /**
     * Mirrors subTo against the unsub endpoint, with the same error codes.
     */
    public Account unsubFrom(String uid, Interfaces.SubInterface subInterface) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("email", getEmail());
        m.put("password", getPassword());
        m.put("subuid", uid);
        RequestNetwork r = new RequestNetwork(getActivity());
        r.setParams(m, 0);
        r.startRequestNetwork("POST", "https://backend.example/api/sketchcode/account/unsub.php", "Sub to user", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String response) {
                try {
                    HashMap<String, Object> m = JsonManager.toHashMap(response);
                    if ((double) m.get("code") == 0) {
                        subInterface.onSuccess();

                    } else {
                        subInterface.onError(m.get("message").toString(), (double) m.get("code"));
                    }
                } catch (Exception e) {
                    subInterface.onError(e.getMessage(), -1);

                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                subInterface.onError(message, -2);

            }
        });
        return this;
    }

    public String getAvatar() {
        return this.data.getString("avatar", "");
    }

    public void setAvatar(String avatar) {
        this.data.edit().putString("avatar", avatar).commit();
    }

    /**
     * GET request with the stored email. The reply must hold a boolean "verification"; otherwise
     * the cast or unboxing throws and onError gets -1 with the exception text. Transport failures
     * give -2.
     */
    public void getEmailVerification(Interfaces.BooleanInterface booleanInterface) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("email", getEmail());
        new NetworkUtil.Builder(getActivity())
                .url("https://backend.example/api/sketchcode/account/isEmailConfirmed.php")
                .method(NetworkUtil.Method.GET)
                .type(NetworkUtil.Type.PARAM)
                .params(m)
                .requestThreaded(new NetworkUtil.Listener() {
                    @Override
                    public void onResponse(String tag, String response) {
                        System.out.println(response);
                        try {
                            HashMap<String, Object> responseMap = JsonManager.toHashMap(response);
                            booleanInterface.onRecieved((boolean) responseMap.get("verification"));

                        } catch (Exception e) {
                            booleanInterface.onError(-1, e.toString());
                        }
                    }

                    @Override
                    public void onErrorResponse(String tag, String message) {
                        booleanInterface.onError(-2, message);

                    }
                });
    }

    /**
     * Picks the preferences the same way the constructor does, then refreshes the profile. With a
     * uid it fetches by uid; without one it looks the user up by email and also stores the
     * returned uid, so later runs take the uid branch.
     */
    private void initilize() {
        if (activity != null) {
            data = getActivity().getSharedPreferences("account", Context.MODE_PRIVATE);
        } else {
            data = ContextContainer.context.getSharedPreferences("account", Context.MODE_PRIVATE);
        }
        // isLogin runs first and clears everything when it fails, so the email branch below is
        // reached only for a signed-in account that has no uid yet.
        if (isLogin() && !getUid().trim().equals("")) {

            new UsersProfilesManager(activity).getUserData(getUid(), new Interfaces.LoadListener() {
                @Override
                public void onLoaded(String response) {
                    try {

                        HashMap<String, Object> m = JsonManager.toHashMap(response);
                        setName(m.get("username").toString());
                        setAvatar(m.get("avatar").toString());
                        // The moderator text must parse as an int: 1 sets true and any other
                        // integer sets false. Text such as "1.0" throws, and the empty catch drops
                        // it after name and avatar are already stored.
                        if (Integer.valueOf(m.get("moderator").toString()) == 1) {
                            setModerator(true);
                        } else {
                            setModerator(false);
                        }

                    } catch (Exception e) {

                    }

                }

                // Fetch errors are ignored, and the stored values stay as they were.
                @Override
                public void onError(String error) {

                }
            });
        } else if (!getEmail().trim().equals("")) {
            new UsersProfilesManager(activity).getUserDataByEmail(getEmail(), new Interfaces.LoadListener() {
                @Override
                public void onLoaded(String response) {
                    try {

                        HashMap<String, Object> m = JsonManager.toHashMap(response);
                        setName(m.get("username").toString());
                        setAvatar(m.get("avatar").toString());
                        setUid(m.get("uid").toString());
                        if (Integer.valueOf(m.get("moderator").toString()) == 1) {
                            setModerator(true);
                        } else {
                            setModerator(false);
                        }

                    } catch (Exception e) {

                    }

                }

                @Override
                public void onError(String string) {

                }
            });
        }
    }

    /**
     * Refreshes name, avatar and moderator by the stored uid, then passes the raw reply on. A
     * parse failure reports the exception message instead, and a fetch error is forwarded
     * unchanged. Unlike initilize, no uid check is made first.
     */
    public void updateData(Interfaces.LoadListener listener)  {
        new UsersProfilesManager(activity).getUserData(getUid(), new Interfaces.LoadListener() {
            @Override
            public void onLoaded(String response) {
                try {

                    HashMap<String, Object> m = JsonManager.toHashMap(response);
                    setName(m.get("username").toString());
                    setAvatar(m.get("avatar").toString());
                    if (Integer.valueOf(m.get("moderator").toString()) == 1) {
                        setModerator(true);
                    } else {
                        setModerator(false);
                    }
                    // Called only after all three values are stored, so the listener can already
                    // read them from this Account.
                    listener.onLoaded(response);

                } catch (Exception e) {
listener.onError(e.getMessage());
                }

            }

            @Override
            public void onError(String error) {
                listener.onError(error);

            }
        });
    }

}
