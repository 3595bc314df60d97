/*
 * Part of the stand-in for the app's backend (see StubServer): accounts, profiles and follows (backend.example/api/sketchcode/account/..., account-confirmation/...).
 */
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

class AccountApi {

    /**
     * The profile counters other areas keep ("codes_count", "moreblocks_count", "projects_count"):
     * an area puts a uid -> count function here in its register(). A counter nobody put counts 0.
     */
    static final Map<String, Function<String, Integer>> COUNTERS = new ConcurrentHashMap<>();

    private final Store store;
    /** Confirmation token -> uid, until the link is opened. */
    private final Map<String, String> confirmations = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private AccountApi(Store store) {
        this.store = store;
    }

    static void register(StubServer s) {
        AccountApi api = new AccountApi(s.store);
        Store store = s.store;
        String account = "/api/sketchcode/account/";

        // "response" is the human-verification token (VerifyManager); only its presence is checked.
        s.route(account + "register_account.php", request -> {
            String email = request.required("email");
            String password = request.required("password");
            request.required("response");
            String name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
            if (store.addUser(email, password, name) == null) {
                return Reply.error(4, "This email is already registered");
            }
            return Reply.ok();
        });

        s.route(account + "login.php", request -> {
            Store.User user = request.auth();
            if (user.banned) {
                return Reply.error(4, user.banReason.isEmpty() ? "Your account is banned" : "Your account is banned: " + user.banReason);
            }
            return Reply.ok();
        });

        s.route(account + "changeStatus.php", request -> {
            Store.User user = request.auth();
            String status = request.required("status");
            synchronized (store) {
                user.status = status;
            }
            return Reply.ok();
        });

        s.route(account + "changeName.php", request -> {
            Store.User user = request.auth();
            String name = request.required("name");
            synchronized (store) {
                user.username = name;
            }
            return Reply.ok();
        });

        s.route(account + "changePassword.php", request -> {
            Store.User user = request.auth();
            String password = request.required("newpassword");
            synchronized (store) {
                user.password = password;
            }
            return Reply.ok();
        });

        // The avatar is the URL the app's upload (files/upload.php) gave.
        s.route(account + "newavatar.php", request -> {
            Store.User user = request.auth();
            String avatar = request.required("avatar");
            synchronized (store) {
                user.avatar = avatar;
            }
            return Reply.ok();
        });

        s.route(account + "sub.php", request -> {
            Store.User user = request.auth();
            Store.User followed = api.user(request.required("subuid"));
            if (followed == user) {
                return Reply.error(4, "You cannot subscribe to yourself");
            }
            boolean added;
            synchronized (store) {
                added = user.follows.add(followed.uid);
            }
            if (added) {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("by_user", user.uid);
                if (!user.avatar.isEmpty()) {
                    data.put("user_profile_image", user.avatar);
                }
                s.notify(followed.uid, 5, "New subscriber", user.username + " subscribed to you", Reply.jsonText(data));
            }
            return Reply.ok();
        });

        s.route(account + "unsub.php", request -> {
            Store.User user = request.auth();
            Store.User followed = api.user(request.required("subuid"));
            synchronized (store) {
                user.follows.remove(followed.uid);
            }
            return Reply.ok();
        });

        s.route(account + "isEmailConfirmed.php", request -> {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("verification", api.userByEmail(request.required("email")).emailConfirmed);
            return Reply.json(reply);
        });

        // "captcha" is the human-verification token (VerifyManager); only its presence is checked.
        // No mail goes out here: the link is printed, and opening it confirms the email.
        s.route("/api/sketchcode/account-confirmation/makeconfirmation.php", request -> {
            request.required("captcha");
            Store.User user = api.userByEmail(request.required("email"));
            if (user.emailConfirmed) {
                return Reply.error(4, "This email is already confirmed");
            }
            byte[] bytes = new byte[16];
            api.random.nextBytes(bytes);
            StringBuilder token = new StringBuilder();
            for (byte b : bytes) {
                token.append(String.format("%02x", b));
            }
            api.confirmations.put(token.toString(), user.uid);
            System.out.println("stubserver: confirmation link for " + user.email
                    + ": https://backend.example/api/sketchcode/account-confirmation/confirm.php?token=" + token);
            return Reply.ok();
        });

        s.route("/api/sketchcode/account-confirmation/confirm.php", request -> {
            String uid = api.confirmations.remove(request.required("token"));
            if (uid == null) {
                return Reply.html("<p>This link is not valid (any more).</p>");
            }
            Store.User user = store.user(uid);
            synchronized (store) {
                user.emailConfirmed = true;
            }
            return Reply.html("<p>Your email " + user.email + " is confirmed.</p>");
        });

        s.route(account + "getUserData.php", request -> Reply.json(api.userData(api.user(request.required("uid")))));

        s.route(account + "getUserDataByEmail.php", request -> Reply.json(api.userData(api.userByEmail(request.required("email")))));

        s.route(account + "getUserInfo.php", request -> {
            Store.User user = api.user(request.required("uid"));
            Map<String, Object> info = new LinkedHashMap<>();
            synchronized (store) {
                info.put("status", user.status);
                info.put("username", user.username);
                info.put("avatar", user.avatar);
            }
            info.put("followers", String.valueOf(store.followers(user.uid).size()));
            for (String counter : new String[]{"codes_count", "moreblocks_count", "projects_count"}) {
                info.put(counter, String.valueOf(COUNTERS.getOrDefault(counter, uid -> 0).apply(user.uid)));
            }
            return Reply.json(info);
        });

        s.route(account + "listUsers.php", request -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.User user : store.users()) {
                Map<String, Object> item = new LinkedHashMap<>();
                synchronized (store) {
                    item.put("uid", user.uid);
                    item.put("username", user.username);
                    item.put("avatar", user.avatar);
                    item.put("verification", user.emailConfirmed ? "1" : "0");
                }
                list.add(item);
            }
            return Reply.json(list);
        });
    }

    private Store.User user(String uid) {
        Store.User user = store.user(uid);
        if (user == null) {
            throw new StubServer.Refused(3, "User not found");
        }
        return user;
    }

    private Store.User userByEmail(String email) {
        Store.User user = store.userByEmail(email);
        if (user == null) {
            throw new StubServer.Refused(3, "User not found");
        }
        return user;
    }

    /** The user object of getUserData/getUserDataByEmail. */
    private Map<String, Object> userData(Store.User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        synchronized (store) {
            data.put("uid", user.uid);
            data.put("username", user.username);
            data.put("avatar", user.avatar);
            data.put("status", user.status);
            data.put("moderator", user.moderator ? "1" : "0");
            data.put("verification", user.emailConfirmed ? "1" : "0");
            data.put("sublist", Reply.jsonText(new ArrayList<>(user.follows)));
        }
        return data;
    }
}
