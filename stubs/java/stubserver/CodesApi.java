/*
 * Part of the stand-in for the app's backend (see StubServer): codes, their categories and moreblocks.
 * New codes and moreblocks wait for a moderator; the public lists show accepted ones only. The
 * moderation area reaches the queues through pending() and decide().
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

class CodesApi {

    /** A code ("developer" is the author) or a moreblock ("owner" is the author). */
    private static class Item {
        final String kind;
        final String author;
        final Map<String, Object> fields = new LinkedHashMap<>();
        boolean accepted;

        Item(String kind, String id, String author) {
            this.kind = kind;
            this.author = author;
            fields.put("id", id);
        }
    }

    private static CodesApi instance;
    private final List<Item> items = new ArrayList<>();

    static void register(StubServer s) {
        Store store = s.store;
        CodesApi api = new CodesApi();
        instance = api;

        // The profile's counters count what the author's lists show.
        AccountApi.COUNTERS.put("codes_count", uid -> api.list("code", uid).size());
        AccountApi.COUNTERS.put("moreblocks_count", uid -> api.list("moreblock", uid).size());

        s.route("/api/sketchcode/codes/list.php", request -> Reply.json(api.list("code", null)));
        s.route("/api/sketchcode/codes/userlist.php", request -> Reply.json(api.list("code", request.required("uid"))));
        s.route("/api/sketchcode/codes/categories/listString.php", request -> Reply.json(store.setting("code_categories")));

        // The app sends no categories: a code is filed under the categories its name or about names.
        s.route("/api/sketchcode/codes/new.php", request -> {
            Store.User user = request.auth();
            Item code = new Item("code", store.newId(), user.uid);
            String name = value(request, "name");
            String about = value(request, "about");
            String text = (name + " " + about).toLowerCase(Locale.ROOT);
            List<String> categories = new ArrayList<>();
            for (String category : store.setting("code_categories")) {
                if (Pattern.compile("\\b" + Pattern.quote(category.toLowerCase(Locale.ROOT)) + "\\b").matcher(text).find()) {
                    categories.add(category);
                }
            }
            code.fields.put("name", name);
            code.fields.put("code", value(request, "code"));
            code.fields.put("about", about);
            code.fields.put("developer", user.uid);
            code.fields.put("categories", Reply.jsonText(categories));
            api.add(code);
            return Reply.ok("message", "Sent for moderation");
        });

        s.route("/api/sketchcode/moreblocks/v2/list.php", request -> Reply.json(api.list("moreblock", null)));
        s.route("/api/sketchcode/moreblocks/userlist.php", request -> Reply.json(api.list("moreblock", request.required("uid"))));

        s.route("/api/sketchcode/moreblocks/v2/upload.php", request -> {
            Store.User user = request.auth();
            Item moreblock = new Item("moreblock", store.newId(), user.uid);
            moreblock.fields.put("name", value(request, "name"));
            moreblock.fields.put("block_data", request.required("block_data"));
            moreblock.fields.put("about", value(request, "about"));
            moreblock.fields.put("owner", user.uid);
            api.add(moreblock);
            return Reply.ok("message", "Sent for moderation");
        });
    }

    /** Items of the kind ("code" or "moreblock") waiting for a moderator, oldest first. */
    static List<Map<String, Object>> pending(String kind) {
        synchronized (instance) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Item item : instance.items) {
                if (item.kind.equals(kind) && !item.accepted) {
                    list.add(new LinkedHashMap<>(item.fields));
                }
            }
            return list;
        }
    }

    /**
     * Accepts the pending item (the public lists show it from now on) or declines it (it is
     * dropped). Returns its author's uid, or null if no such item is pending.
     */
    static String decide(String kind, String id, boolean accept) {
        synchronized (instance) {
            for (Item item : instance.items) {
                if (item.kind.equals(kind) && !item.accepted && item.fields.get("id").equals(id)) {
                    if (accept) {
                        item.accepted = true;
                    } else {
                        instance.items.remove(item);
                    }
                    return item.author;
                }
            }
            return null;
        }
    }

    private synchronized void add(Item item) {
        items.add(item);
    }

    /** Accepted items of the kind, newest first; only the author's when authorUid is not null. */
    private synchronized List<Map<String, Object>> list(String kind, String authorUid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Item item : items) {
            if (item.kind.equals(kind) && item.accepted && (authorUid == null || item.author.equals(authorUid))) {
                list.add(0, item.fields);
            }
        }
        return list;
    }

    /** The parameter, or "" when not sent. */
    private static String value(Request request, String name) {
        String value = request.param(name);
        return value == null ? "" : value;
    }
}
