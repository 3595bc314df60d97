/*
 * Part of the stand-in for the app's backend (see StubServer): chats and their messages
 * (api.example/api/sketchcode/messenger/...), and the chat link chat-host.example/chat?id=,
 * which adds the signed-in user to the chat.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ChatApi {

    static class Chat {
        final String id;
        String name;
        String avatar = "";
        final Set<String> members = new LinkedHashSet<>();
        final List<Message> messages = new ArrayList<>();

        Chat(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static class Message {
        final String user;
        final String value;
        final String time;
        final int type;

        Message(String user, String value, String time, int type) {
            this.user = user;
            this.value = value;
            this.time = time;
            this.type = type;
        }
    }

    /** The app's SketchcodeMessengerManager.TYPE_IMAGE; TYPE_MESSAGE is 0. */
    static final int TYPE_IMAGE = 1;

    private final Store store;
    private final Map<String, Chat> chats = new LinkedHashMap<>();

    private ChatApi(Store store) {
        this.store = store;
    }

    static void register(StubServer s) {
        ChatApi api = new ChatApi(s.store);
        String prefix = "/api/sketchcode/messenger/";

        s.route(prefix + "list.php", request -> {
            Store.User user = request.auth();
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (api) {
                for (Chat chat : api.chats.values()) {
                    if (chat.members.contains(user.uid)) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("uid", chat.id);
                        item.put("name", chat.name);
                        item.put("avatar", chat.avatar);
                        item.put("lastmsg", chat.messages.isEmpty() ? "" : api.lastMessage(chat));
                        list.add(item);
                    }
                }
            }
            return Reply.json(list);
        });

        s.route(prefix + "addChat.php", request -> {
            Store.User user = request.auth();
            String name = request.required("name");
            synchronized (api) {
                Chat chat = new Chat(s.store.newId(), name);
                chat.members.add(user.uid);
                api.chats.put(chat.id, chat);
            }
            return Reply.ok();
        });

        s.route(prefix + "loadChat.php", request -> {
            request.auth();
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (api) {
                for (Message message : api.chat(request).messages) {
                    Store.User author = api.store.user(message.user);
                    Map<String, Object> userdata = new LinkedHashMap<>();
                    userdata.put("avatar", author == null ? "" : author.avatar);
                    userdata.put("username", author == null ? "Sketchcode User" : author.username);
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("user", message.user);
                    item.put("userdata", Reply.jsonText(userdata));
                    item.put("value", message.value);
                    item.put("time", message.time);
                    item.put("type", String.valueOf(message.type));
                    list.add(item);
                }
            }
            return Reply.json(list);
        });

        s.route(prefix + "count.php", request -> {
            request.auth();
            synchronized (api) {
                return Reply.text(String.valueOf(api.chat(request).messages.size()));
            }
        });

        s.route(prefix + "addMessage.php", request -> {
            Store.User user = request.auth();
            String value = request.required("value");
            int type = Integer.parseInt(request.required("type"));
            synchronized (api) {
                api.member(request, user).messages.add(new Message(user.uid, value,
                        new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date()), type));
            }
            return Reply.ok();
        });

        s.route(prefix + "chatData.php", request -> {
            request.auth();
            synchronized (api) {
                Chat chat = api.chat(request);
                return Reply.ok("uid", chat.id, "name", chat.name, "avatar", chat.avatar,
                        "users_in", Reply.jsonText(new ArrayList<>(chat.members)));
            }
        });

        s.route(prefix + "newIcon.php", request -> {
            Store.User user = request.auth();
            String icon = request.required("icon");
            synchronized (api) {
                api.member(request, user).avatar = icon;
            }
            return Reply.ok();
        });

        s.route(prefix + "leave.php", request -> {
            Store.User user = request.auth();
            synchronized (api) {
                api.member(request, user).members.remove(user.uid);
            }
            return Reply.ok("message", "You left the chat");
        });

        // The link the chat screen copies: opening it signed in makes the user a member.
        s.route("/chat", request -> {
            Store.User user = request.auth();
            synchronized (api) {
                api.chat(request).members.add(user.uid);
            }
            return Reply.ok();
        });
    }

    private Chat chat(Request request) {
        Chat chat = chats.get(request.required("id"));
        if (chat == null) {
            throw new StubServer.Refused(3, "Chat not found");
        }
        return chat;
    }

    private Chat member(Request request, Store.User user) {
        Chat chat = chat(request);
        if (!chat.members.contains(user.uid)) {
            throw new StubServer.Refused(4, "You are not in this chat");
        }
        return chat;
    }

    // Shown as HTML in the chat list: the author's name, then the text (or "Image").
    private String lastMessage(Chat chat) {
        Message message = chat.messages.get(chat.messages.size() - 1);
        Store.User author = store.user(message.user);
        String text = message.type == TYPE_IMAGE ? "Image" : message.value;
        return "<b>" + escape(author == null ? "Sketchcode User" : author.username) + ":</b> " + escape(text);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }
}
