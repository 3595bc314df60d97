/*
 * Part of the stand-in for the app's backend (see StubServer): private projects
 * (projects.example/api/sketchcode/projects/private/...), the encrypted project zips an account keeps
 * in its cloud. Each account sees and deletes only its own.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PrivateProjectsApi {

    /** One saved project: the fields list.php answers, plus its owner. */
    static class PrivateProject {
        String owner;
        Map<String, Object> fields = new LinkedHashMap<>();
    }

    private final List<PrivateProject> projects = new ArrayList<>();

    static void register(StubServer s) {
        PrivateProjectsApi api = new PrivateProjectsApi();
        Store store = s.store;

        // add.php sends link, ivKey and date; list.php answers them as url, iv and userdate.
        s.route("/api/sketchcode/projects/private/add.php", request -> {
            Store.User user = request.auth();
            PrivateProject project = new PrivateProject();
            project.owner = user.uid;
            project.fields.put("id", store.newId());
            project.fields.put("name", orEmpty(request.param("name")));
            project.fields.put("package", orEmpty(request.param("package")));
            project.fields.put("project_id", orEmpty(request.param("project_id")));
            project.fields.put("userdate", orEmpty(request.param("date")));
            project.fields.put("key", request.required("key"));
            project.fields.put("iv", request.required("ivKey"));
            project.fields.put("url", request.required("link"));
            project.fields.put("icon", orEmpty(request.param("icon")));
            synchronized (api) {
                api.projects.add(project);
            }
            return Reply.ok("message", "Saved");
        });

        s.route("/api/sketchcode/projects/private/list.php", request -> {
            Store.User user = request.auth();
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (api) {
                for (PrivateProject project : api.projects) {
                    if (project.owner.equals(user.uid)) {
                        list.add(project.fields);
                    }
                }
                return Reply.json(list);
            }
        });

        s.route("/api/sketchcode/projects/private/delete.php", request -> {
            Store.User user = request.auth();
            String id = request.required("id");
            synchronized (api) {
                for (PrivateProject project : api.projects) {
                    if (project.fields.get("id").equals(id)) {
                        if (!project.owner.equals(user.uid)) {
                            return Reply.error(4, "This is not your project");
                        }
                        api.projects.remove(project);
                        return Reply.ok();
                    }
                }
            }
            return Reply.error(3, "Project not found");
        });
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
