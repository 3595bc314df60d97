/*
 * Part of the stand-in for the app's backend (see StubServer): uploads and "your uploaded files"
 * (api.example/api/sketchcode/files/...), and the uploaded files themselves at /files/<id>/<name>.
 */
package stubserver;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FilesApi {

    static void register(StubServer s) {
        Store store = s.store;

        // Multipart: email, password and the file part "file".
        s.route("/api/sketchcode/files/upload.php", request -> {
            Store.User user = request.auth();
            Request.Part part = request.file("file");
            if (part == null) {
                return Reply.error(2, "No file sent");
            }
            String name = part.fileName.substring(Math.max(part.fileName.lastIndexOf('/'), part.fileName.lastIndexOf('\\')) + 1);
            if (name.isEmpty()) {
                name = "file";
            }
            return Reply.ok("url", store.addFile(user.uid, name, part.bytes).url());
        });

        s.route("/api/sketchcode/files/list.php", request -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.StoredFile file : store.files(request.required("uid"))) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", file.id);
                item.put("url", file.url());
                item.put("size", String.valueOf(file.bytes.length));
                list.add(item);
            }
            return Reply.json(list);
        });

        s.route("/api/sketchcode/files/info_for_user.php", request -> {
            long size = 0;
            List<Store.StoredFile> files = store.files(request.required("uid"));
            for (Store.StoredFile file : files) {
                size += file.bytes.length;
            }
            return Reply.ok("count", String.valueOf(files.size()), "size", String.valueOf(size));
        });

        s.route("/api/sketchcode/files/delete.php", request -> {
            Store.User user = request.auth();
            Store.StoredFile file = store.file(request.required("id"));
            if (file == null) {
                return Reply.error(3, "File not found");
            }
            if (!file.owner.equals(user.uid)) {
                return Reply.error(4, "This is not your file");
            }
            store.deleteFile(file.id);
            return Reply.ok();
        });

        s.route("/files/", request -> {
            String[] parts = request.path.split("/");
            Store.StoredFile file = parts.length == 4 ? store.file(parts[2]) : null;
            if (file == null || !file.name.equals(parts[3])) {
                return Reply.notFound();
            }
            String type = URLConnection.guessContentTypeFromName(file.name);
            return Reply.bytes(file.bytes, type == null ? "application/octet-stream" : type);
        });
    }
}
