/*
 * Part of the stand-in for the app's backend (see StubServer): the project market
 * (api-host.example/api/sketchcode/projects/market/...): published projects, their likes and
 * comments. A project's zip, icon, preview and screenshots are files uploaded through FilesApi;
 * only their urls are kept here.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MarketApi {

    private static final String PATH = "/api/sketchcode/projects/market/";

    static class Project {
        final String id;
        final String developer;
        String name;
        String about;
        List<String> screenshots;
        /** "" when none was chosen. */
        String preview;
        String icon;
        String projectUrl;
        long size;
        /** The builder's local id of the published project. */
        String projectId;
        /** Uids of the users who like it. */
        final Set<String> likes = new LinkedHashSet<>();

        Project(String id, String developer) {
            this.id = id;
            this.developer = developer;
        }
    }

    static class Comment {
        final String id;
        final String project;
        final String user;
        final String value;

        Comment(String id, String project, String user, String value) {
            this.id = id;
            this.project = project;
            this.user = user;
            this.value = value;
        }
    }

    private final StubServer s;
    /** Oldest first. */
    private final List<Project> projects = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();

    private MarketApi(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        MarketApi api = new MarketApi(s);
        s.route(PATH + "publish.php", api::publish);
        s.route(PATH + "list.php", request -> api.list(api.all()));
        s.route(PATH + "recentlist.php", request -> {
            List<Project> list = api.all();
            Collections.reverse(list);
            return api.list(list);
        });
        s.route(PATH + "editorchoiselist.php", api::editorChoise);
        s.route(PATH + "advancedlist.php", api::advancedList);
        s.route(PATH + "user_projects.php", api::userProjects);
        s.route(PATH + "getInfo.php", api::getInfo);
        s.route(PATH + "like.php", request -> api.like(request, true));
        s.route(PATH + "unlike.php", request -> api.like(request, false));
        s.route(PATH + "changeInfo.php", api::changeInfo);
        s.route(PATH + "changeScreenshots.php", api::changeScreenshots);
        s.route(PATH + "changePreview.php", api::changePreview);
        s.route(PATH + "updateIcon.php", api::updateIcon);
        s.route(PATH + "updateProject.php", api::updateProject);
        s.route(PATH + "delete.php", api::delete);
        s.route(PATH + "comments/list.php", api::commentsList);
        s.route(PATH + "comments/add.php", api::addComment);
        // The profile's counter counts what user_projects.php lists.
        AccountApi.COUNTERS.put("projects_count", uid -> api.byDeveloper(uid).size());
    }

    // publish sends preview (may be the text "null") and icon_url; getInfo gives preview_image and icon.
    private synchronized Reply publish(Request request) {
        Store.User user = request.auth();
        Project project = new Project(s.store.newId(), user.uid);
        project.name = request.required("name");
        project.about = request.param("about") == null ? "" : request.param("about");
        project.screenshots = urls(request.param("screenshots"));
        String preview = request.param("preview");
        project.preview = preview == null || preview.equals("null") ? "" : preview;
        project.icon = request.param("icon_url") == null ? "" : request.param("icon_url");
        setFile(project, request.required("project_url"), request.required("project_id"));
        projects.add(project);
        return Reply.ok("id", project.id);
    }

    private synchronized List<Project> all() {
        return new ArrayList<>(projects);
    }

    /** Projects a moderator likes, oldest first (the app reverses them). */
    private synchronized Reply editorChoise(Request request) {
        List<Project> list = new ArrayList<>();
        for (Project project : projects) {
            for (String uid : project.likes) {
                Store.User liker = s.store.user(uid);
                if (liker != null && liker.moderator) {
                    list.add(project);
                    break;
                }
            }
        }
        return list(list);
    }

    /**
     * Projects with a preview image, for the market's top pager, whose cards show "developer" as
     * text: here it is the developer's name.
     */
    private synchronized Reply advancedList(Request request) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Project project : projects) {
            if (!project.preview.isEmpty()) {
                Map<String, Object> item = item(project);
                Store.User developer = s.store.user(project.developer);
                item.put("developer", developer == null ? "" : developer.username);
                list.add(item);
            }
        }
        return Reply.json(list);
    }

    private Reply userProjects(Request request) {
        return list(byDeveloper(request.required("uid")));
    }

    private synchronized List<Project> byDeveloper(String uid) {
        List<Project> list = new ArrayList<>();
        for (Project project : projects) {
            if (project.developer.equals(uid)) {
                list.add(project);
            }
        }
        return list;
    }

    private synchronized Reply getInfo(Request request) {
        Project project = find(request.required("id"));
        Map<String, Object> item = item(project);
        item.put("about", project.about);
        item.put("project_id", project.projectId);
        item.put("project_url", project.projectUrl);
        item.put("likes", Reply.jsonText(project.likes));
        item.put("screenshots", Reply.jsonText(project.screenshots));
        return Reply.json(item);
    }

    /** One like per user; a new like tells the developer. */
    private synchronized Reply like(Request request, boolean like) {
        Store.User user = request.auth();
        Project project = find(request.required("id"));
        if (!like) {
            project.likes.remove(user.uid);
        } else if (project.likes.add(user.uid) && !user.uid.equals(project.developer)) {
            s.notify(project.developer, 0, user.username, "%liked_your_project: " + project.name, "{}");
        }
        return Reply.ok();
    }

    /** Name and about. */
    private synchronized Reply changeInfo(Request request) {
        Project project = own(request);
        project.name = request.required("name");
        project.about = request.required("about");
        return Reply.ok();
    }

    /** A re-upload: the project file, project_url, and the builder's project_id. */
    private synchronized Reply updateProject(Request request) {
        setFile(own(request), request.required("project_url"), request.required("project_id"));
        return Reply.ok();
    }

    private synchronized Reply changeScreenshots(Request request) {
        own(request).screenshots = urls(request.required("screenshots"));
        return Reply.ok();
    }

    private synchronized Reply changePreview(Request request) {
        own(request).preview = request.required("preview");
        return Reply.ok();
    }

    /** The app sends the project's id as project_id here. */
    private synchronized Reply updateIcon(Request request) {
        Store.User user = request.auth();
        Project project = find(request.required("project_id"));
        checkDeveloper(project, user);
        project.icon = request.required("icon");
        return Reply.ok();
    }

    private synchronized Reply delete(Request request) {
        Project project = own(request);
        projects.remove(project);
        comments.removeIf(comment -> comment.project.equals(project.id));
        return Reply.ok();
    }

    /** Oldest first; type "0" is text (the app can also show "1", an image, but sends only text). */
    private synchronized Reply commentsList(Request request) {
        Project project = find(request.required("project"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Comment comment : comments) {
            if (comment.project.equals(project.id)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", comment.id);
                item.put("user", comment.user);
                item.put("type", "0");
                item.put("value", comment.value);
                list.add(item);
            }
        }
        return Reply.json(list);
    }

    /** A comment tells the developer. */
    private synchronized Reply addComment(Request request) {
        Store.User user = request.auth();
        Project project = find(request.required("project"));
        comments.add(new Comment(s.store.newId(), project.id, user.uid, request.required("comment")));
        if (!user.uid.equals(project.developer)) {
            s.notify(project.developer, 0, user.username, "%commented_your_project: " + project.name, "{}");
        }
        return Reply.ok();
    }

    /** The "id" project, checked to be the sender's. */
    private Project own(Request request) {
        Store.User user = request.auth();
        Project project = find(request.required("id"));
        checkDeveloper(project, user);
        return project;
    }

    private static void checkDeveloper(Project project, Store.User user) {
        if (!project.developer.equals(user.uid)) {
            throw new StubServer.Refused(4, "This is not your project");
        }
    }

    private Project find(String id) {
        for (Project project : projects) {
            if (project.id.equals(id)) {
                return project;
            }
        }
        throw new StubServer.Refused(3, "Project not found");
    }

    /** The project's zip: an uploaded file, whose size is kept. */
    private void setFile(Project project, String url, String projectId) {
        Store.StoredFile file = s.store.fileByUrl(url);
        if (file == null) {
            throw new StubServer.Refused(3, "Project file not found");
        }
        project.projectUrl = url;
        project.size = file.bytes.length;
        project.projectId = projectId;
    }

    private static List<String> urls(String json) {
        try {
            String[] urls = json == null ? null : new Gson().fromJson(json, String[].class);
            List<String> list = new ArrayList<>();
            if (urls != null) {
                Collections.addAll(list, urls);
            }
            return list;
        } catch (JsonParseException e) {
            throw new StubServer.Refused(2, "screenshots must be a JSON array of urls");
        }
    }

    /** A list item (MarketItem): ids and counts as strings. */
    private static Map<String, Object> item(Project project) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", project.id);
        item.put("name", project.name);
        item.put("developer", project.developer);
        item.put("icon", project.icon);
        item.put("size", String.valueOf(project.size));
        item.put("likes_count", String.valueOf(project.likes.size()));
        if (!project.preview.isEmpty()) {
            item.put("preview_image", project.preview);
        }
        return item;
    }

    private static Reply list(List<Project> list) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Project project : list) {
            items.add(item(project));
        }
        return Reply.json(items);
    }
}
