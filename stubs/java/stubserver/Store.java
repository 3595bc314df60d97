/*
 * Part of the stand-in for the app's backend (see StubServer): the core data, kept in memory.
 * Users, notifications and uploaded files; each area keeps its own tables in its own class.
 * Settings (moderator emails, code categories) come from stubs/settings.properties.
 */
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class Store {

    public static class User {
        public final String uid;
        public final String email;
        public String password;
        public String username;
        public String avatar = "";
        public String status = "";
        /** From the settings' moderator emails. */
        public final boolean moderator;
        /** Also the verified badge ("verification" "1"/"0" in user data). */
        public boolean emailConfirmed;
        public boolean banned;
        public String banReason = "";
        /** Uids this user follows, in the order followed. */
        public final Set<String> follows = new LinkedHashSet<>();

        User(String uid, String email, String password, String username, boolean moderator) {
            this.uid = uid;
            this.email = email;
            this.password = password;
            this.username = username;
            this.moderator = moderator;
        }
    }

    public static class Notification {
        public final String id;
        public final String recipient;
        public final int type;
        public final String title;
        public final String message;
        /** JSON object text. */
        public final String data;
        public boolean read;

        Notification(String id, String recipient, int type, String title, String message, String data) {
            this.id = id;
            this.recipient = recipient;
            this.type = type;
            this.title = title;
            this.message = message;
            this.data = data;
        }
    }

    public static class StoredFile {
        public final String id;
        public final String owner;
        public final String name;
        public final byte[] bytes;

        StoredFile(String id, String owner, String name, byte[] bytes) {
            this.id = id;
            this.owner = owner;
            this.name = name;
            this.bytes = bytes;
        }

        /** Where GET serves it (see FilesApi). */
        public String url() {
            return "https://api.example/files/" + id + "/"
                    + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
        }
    }

    private final Properties settings;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Notification> notifications = new ArrayList<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private int lastId;

    Store(Properties settings) {
        this.settings = settings;
    }

    /** A new id, unique over everything the server stores. */
    public synchronized String newId() {
        return String.valueOf(++lastId);
    }

    /** The comma-separated list setting (e.g. "moderators", "code_categories"). */
    public List<String> setting(String name) {
        List<String> list = new ArrayList<>();
        for (String item : settings.getProperty(name, "").split(",")) {
            if (!item.trim().isEmpty()) {
                list.add(item.trim());
            }
        }
        return list;
    }

    /** Creates the user; null if the email is taken. */
    public synchronized User addUser(String email, String password, String username) {
        if (userByEmail(email) != null) {
            return null;
        }
        User user = new User(newId(), email, password, username, setting("moderators").contains(email));
        users.put(user.uid, user);
        return user;
    }

    public synchronized User user(String uid) {
        return users.get(uid);
    }

    public synchronized User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equals(email)) {
                return user;
            }
        }
        return null;
    }

    /** The user with that email and password, or null. */
    public synchronized User login(String email, String password) {
        User user = userByEmail(email);
        return user != null && user.password.equals(password) ? user : null;
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /** Uids of the users who follow uid. */
    public synchronized List<String> followers(String uid) {
        List<String> list = new ArrayList<>();
        for (User user : users.values()) {
            if (user.follows.contains(uid)) {
                list.add(user.uid);
            }
        }
        return list;
    }

    /** Adds an unread notification; dataJson is a JSON object's text ("{}" if none). */
    public synchronized Notification notify(String recipientUid, int type, String title, String message, String dataJson) {
        Notification notification = new Notification(newId(), recipientUid, type, title, message, dataJson);
        notifications.add(notification);
        return notification;
    }

    /** The user's notifications, oldest first. */
    public synchronized List<Notification> notifications(String uid) {
        List<Notification> list = new ArrayList<>();
        for (Notification notification : notifications) {
            if (notification.recipient.equals(uid)) {
                list.add(notification);
            }
        }
        return list;
    }

    public synchronized StoredFile addFile(String ownerUid, String name, byte[] bytes) {
        StoredFile file = new StoredFile(newId(), ownerUid, name, bytes);
        files.put(file.id, file);
        return file;
    }

    public synchronized StoredFile file(String id) {
        return files.get(id);
    }

    /** The stored file a URL given out by url() points at, or null. */
    public synchronized StoredFile fileByUrl(String url) {
        for (StoredFile file : files.values()) {
            if (file.url().equals(url)) {
                return file;
            }
        }
        return null;
    }

    public synchronized void deleteFile(String id) {
        files.remove(id);
    }

    /** The user's files, oldest first. */
    public synchronized List<StoredFile> files(String ownerUid) {
        List<StoredFile> list = new ArrayList<>();
        for (StoredFile file : files.values()) {
            if (file.owner.equals(ownerUid)) {
                list.add(file);
            }
        }
        return list;
    }
}
