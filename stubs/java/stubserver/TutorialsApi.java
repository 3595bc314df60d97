/*
 * Part of the stand-in for the app's backend (see StubServer): tutorials. TutorialManager lists the
 * accepted ones (api.example/api/sketchcode/tutorials/list.php) and publishes new ones (new.php),
 * which wait for a moderator: the moderation area reads them with pending("tutorial") and accepts or
 * declines them with decide(...). load.php (tutorials.example) and view.php (the moderator's
 * preview, api.example) give a tutorial's blocks.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

class TutorialsApi {

    static class Tutorial {
        final String id;
        final String author;
        final String title;
        final String icon;
        /** The blocks as the app sent them: [{type, value[, height]}]. */
        final JsonArray blocks;
        boolean accepted;

        Tutorial(String id, String author, String title, String icon, JsonArray blocks) {
            this.id = id;
            this.author = author;
            this.title = title;
            this.icon = icon;
            this.blocks = blocks;
        }
    }

    /** The running server's tables, for pending and decide. */
    private static TutorialsApi api;

    private final Store store;
    private final Map<String, Tutorial> tutorials = new LinkedHashMap<>();

    private TutorialsApi(Store store) {
        this.store = store;
    }

    static void register(StubServer s) {
        TutorialsApi tutorialsApi = new TutorialsApi(s.store);
        api = tutorialsApi;

        s.route("/api/sketchcode/tutorials/list.php", request -> Reply.json(tutorialsApi.list()));

        // email, password, name, icon and data (the JSON array of blocks); it waits for a moderator.
        s.route("/api/sketchcode/tutorials/new.php", request -> {
            Store.User user = request.auth();
            String name = Objects.toString(request.param("name"), "");
            String icon = Objects.toString(request.param("icon"), "");
            if (name.trim().isEmpty() && icon.trim().isEmpty()) {
                return Reply.error(2, "Name or icon needed");
            }
            JsonElement blocks;
            try {
                blocks = JsonParser.parseString(request.required("data"));
            } catch (RuntimeException e) {
                blocks = null;
            }
            if (blocks == null || !blocks.isJsonArray()) {
                return Reply.error(2, "The tutorial's data is not a list of blocks");
            }
            tutorialsApi.add(new Tutorial(s.store.newId(), user.uid, name, icon, blocks.getAsJsonArray()));
            return Reply.ok();
        });

        // The reader's: accepted tutorials only.
        s.route("/api/sketchcode/tutorials/load.php", request -> Reply.json(tutorialsApi.blocks(request.required("id"), true)));
        // The moderator's preview: pending ones too.
        s.route("/api/sketchcode/tutorials/view.php", request -> Reply.json(tutorialsApi.blocks(request.required("id"), false)));
    }

    private synchronized void add(Tutorial tutorial) {
        tutorials.put(tutorial.id, tutorial);
    }

    /** Accepted tutorials as TutorialsAdapter reads them; ver "1" makes TutorialActivity use load.php. */
    private synchronized List<Map<String, Object>> list() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Tutorial tutorial : tutorials.values()) {
            if (tutorial.accepted) {
                Store.User author = store.user(tutorial.author);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", tutorial.id);
                item.put("title", tutorial.title);
                item.put("author", author == null ? "" : author.username);
                item.put("icon", tutorial.icon);
                item.put("href", "https://api.example/api/sketchcode/tutorials/view.php?id=" + tutorial.id);
                item.put("ver", "1");
                list.add(item);
            }
        }
        return list;
    }

    private synchronized JsonArray blocks(String id, boolean acceptedOnly) {
        Tutorial tutorial = tutorials.get(id);
        if (tutorial == null || (acceptedOnly && !tutorial.accepted)) {
            throw new StubServer.Refused(3, "Tutorial not found");
        }
        return tutorial.blocks;
    }

    private static TutorialsApi api(String kind) {
        if (!"tutorial".equals(kind)) {
            throw new IllegalArgumentException("TutorialsApi moderates tutorials, not " + kind);
        }
        return api;
    }

    /** The tutorials waiting for a moderator, as {id, title} (ModerateTutorialsAdapter), oldest first. */
    static List<Map<String, Object>> pending(String kind) {
        TutorialsApi tutorialsApi = api(kind);
        synchronized (tutorialsApi) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Tutorial tutorial : tutorialsApi.tutorials.values()) {
                if (!tutorial.accepted) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", tutorial.id);
                    item.put("title", tutorial.title);
                    list.add(item);
                }
            }
            return list;
        }
    }

    /**
     * Accepts (lists) or declines (drops) a pending tutorial; returns its author's uid, or null when
     * no tutorial with that id is pending.
     */
    static String decide(String kind, String id, boolean accept) {
        TutorialsApi tutorialsApi = api(kind);
        synchronized (tutorialsApi) {
            Tutorial tutorial = tutorialsApi.tutorials.get(id);
            if (tutorial == null || tutorial.accepted) {
                return null;
            }
            if (accept) {
                tutorial.accepted = true;
            } else {
                tutorialsApi.tutorials.remove(id);
            }
            return tutorial.author;
        }
    }
}
