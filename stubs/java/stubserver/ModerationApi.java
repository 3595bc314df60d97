/*
 * Part of the stand-in for the app's backend (see StubServer): notifications, moderation and the rules page.
 * Notifications: api.example/api/sketchcode/notification/...; moderation: backend.example/api/sketchcode/moderate/...
 * (the queues' items belong to CodesApi and TutorialsApi); rules: rules.example/api/rules/index.php,
 * whose page is stubs/rules.html.
 */
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ModerationApi {

    static void register(StubServer s) {
        Store store = s.store;

        // Oldest first: the app reverses the list.
        s.route("/api/sketchcode/notification/list.php", request -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Notification notification : store.notifications(request.auth().uid)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", notification.id);
                item.put("notification_type", String.valueOf(notification.type));
                item.put("notification_title", notification.title);
                item.put("notification_message", notification.message);
                item.put("notification_data", notification.data);
                list.add(item);
            }
            return Reply.json(list);
        });

        // A bare integer: the number of unread notifications.
        s.route("/api/sketchcode/notification/countnew.php", request -> {
            Store.User user = request.auth();
            int count = 0;
            synchronized (store) {
                for (Store.Notification notification : store.notifications(user.uid)) {
                    if (!notification.read) {
                        count++;
                    }
                }
            }
            return Reply.text(String.valueOf(count));
        });

        s.route("/api/sketchcode/notification/readAll.php", request -> {
            Store.User user = request.auth();
            synchronized (store) {
                for (Store.Notification notification : store.notifications(user.uid)) {
                    notification.read = true;
                }
            }
            return Reply.ok();
        });

        // The queues are asked for without credentials (ModerateManager sends none).
        s.route("/api/sketchcode/moderate/getCodes.php", request -> Reply.json(CodesApi.pending("code")));
        s.route("/api/sketchcode/moderate/getMoreblocks_v2.php", request -> Reply.json(CodesApi.pending("moreblock")));
        s.route("/api/sketchcode/moderate/getTutorials.php", request -> Reply.json(TutorialsApi.pending("tutorial")));

        s.route("/api/sketchcode/moderate/acceptCode.php", request ->
                decide(s, request, "code", "codeId", true, "%code_accepted%"));
        s.route("/api/sketchcode/moderate/declineCode.php", request ->
                decide(s, request, "code", "codeId", false, "%code_declined%"));
        s.route("/api/sketchcode/moderate/acceptMoreblock_v2.php", request ->
                decide(s, request, "moreblock", "moreblockId", true, "%moreblock_accepted%"));
        s.route("/api/sketchcode/moderate/declineMoreblock_v2.php", request ->
                decide(s, request, "moreblock", "moreblockId", false, "%moreblock_declined%"));
        s.route("/api/sketchcode/moderate/acceptTutorial.php", request ->
                decide(s, request, "tutorial", "id", true, "%accepted%"));
        s.route("/api/sketchcode/moderate/declineTutorial.php", request ->
                decide(s, request, "tutorial", "id", false, "%not_accepted%"));

        // The banned account's login is refused from then on (AccountApi), with the reason.
        s.route("/api/sketchcode/moderate/ban.php", request -> {
            moderator(request);
            Store.User user = store.user(request.required("uid"));
            if (user == null) {
                return Reply.error(3, "User not found");
            }
            String reason = request.param("reason") == null ? "" : request.param("reason");
            synchronized (store) {
                user.banned = true;
                user.banReason = reason;
            }
            s.notify(user.uid, 4, "%account_strict_msg%", escape(reason), "{}");
            return Reply.ok("message", user.username + " is banned");
        });

        // The stubs folder, as StubServer.start finds it.
        File rules = new File(System.getProperty("stubserver.dir", "stubs"), "rules.html");
        s.route("/api/rules/index.php", request ->
                Reply.html(new String(Files.readAllBytes(rules.toPath()), StandardCharsets.UTF_8)));
    }

    private static Store.User moderator(Request request) {
        Store.User user = request.auth();
        if (!user.moderator) {
            throw new StubServer.Refused(4, "Only moderators may do this");
        }
        return user;
    }

    /**
     * Accepts or declines a pending item of CodesApi/TutorialsApi and tells its author (type 1
     * accepted, 2 declined). Codes and moreblocks: the placeholder is the title and the item's name
     * the message; tutorials: the tutorial's title is the title and the placeholder the message.
     */
    private static Reply decide(StubServer s, Request request, String kind, String idParam, boolean accept, String placeholder) {
        moderator(request);
        String id = request.required(idParam);
        String name = "";
        for (Map<String, Object> item : kind.equals("tutorial") ? TutorialsApi.pending(kind) : CodesApi.pending(kind)) {
            if (id.equals(String.valueOf(item.get("id")))) {
                name = String.valueOf(item.get(kind.equals("tutorial") ? "title" : "name"));
            }
        }
        String author = kind.equals("tutorial") ? TutorialsApi.decide(kind, id, accept) : CodesApi.decide(kind, id, accept);
        if (author == null) {
            return Reply.error(3, "Nothing pending with this id");
        }
        int type = accept ? 1 : 2;
        if (kind.equals("tutorial")) {
            s.notify(author, type, name, placeholder, "{}");
        } else {
            s.notify(author, type, placeholder, escape(name), "{}");
        }
        return Reply.ok("message", accept ? "Accepted" : "Declined");
    }

    /** Names and reasons go into notification_message, which the app shows as HTML. */
    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
