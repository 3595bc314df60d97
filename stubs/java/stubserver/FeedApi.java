/*
 * Part of the stand-in for the app's backend (see StubServer): the feed's posts and their comments (api.example/api/sketchcode/feed/..., comments/...).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class FeedApi {

    static class Post {
        final String id;
        final String user;
        final String text;
        final String time;
        /** Null when the post has no files. */
        final List<String> files;
        final Set<String> liked = new LinkedHashSet<>();

        Post(String id, String user, String text, String time, List<String> files) {
            this.id = id;
            this.user = user;
            this.text = text;
            this.time = time;
            this.files = files;
        }
    }

    static class Comment {
        final String id;
        final String postId;
        final String user;
        final String type;
        final String value;

        Comment(String id, String postId, String user, String type, String value) {
            this.id = id;
            this.postId = postId;
            this.user = user;
            this.type = type;
            this.value = value;
        }
    }

    private final Store store;
    /** Oldest first. */
    private final List<Post> posts = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();

    private FeedApi(Store store) {
        this.store = store;
    }

    static void register(StubServer s) {
        FeedApi api = new FeedApi(s.store);

        // Shown as sent, so newest first.
        s.route("/api/sketchcode/feed/all_news.php", request -> {
            List<Map<String, Object>> list = api.list(null);
            Collections.reverse(list);
            return Reply.json(list);
        });

        // The app reverses these lists itself, so they go out oldest first.
        s.route("/api/sketchcode/feed/user_list.php", request -> Reply.json(api.list(Collections.singleton(request.required("uid")))));

        // The subscriptions feed.
        s.route("/api/sketchcode/feed/list.php", request -> Reply.json(api.list(request.auth().follows)));

        // Deletes that post of the caller.
        s.route("/api/sketchcode/feed/delete.php", request -> {
            Store.User user = request.auth();
            synchronized (api) {
                Post post = api.post(request.required("id"));
                if (!post.user.equals(user.uid)) {
                    return Reply.error(4, "This is not your post");
                }
                api.posts.remove(post);
                api.comments.removeIf(comment -> comment.postId.equals(post.id));
            }
            return Reply.ok();
        });

        s.route("/api/sketchcode/feed/like.php", request -> {
            Store.User user = request.auth();
            synchronized (api) {
                if (!api.post(request.required("postId")).liked.add(user.uid)) {
                    return Reply.error(4, "You already like this post");
                }
            }
            return Reply.ok();
        });

        s.route("/api/sketchcode/feed/unlike.php", request -> {
            Store.User user = request.auth();
            synchronized (api) {
                if (!api.post(request.required("postId")).liked.remove(user.uid)) {
                    return Reply.error(4, "You don't like this post");
                }
            }
            return Reply.ok();
        });

        // files: JSON text of an array of URLs, or the literal "null" when nothing is attached.
        s.route("/api/sketchcode/feed/new.php", request -> {
            Store.User user = request.auth();
            String text = request.param("text") == null ? "" : request.param("text");
            String filesJson = request.param("files");
            List<String> files = null;
            if (filesJson != null && !filesJson.equals("null")) {
                files = new ArrayList<>();
                try {
                    for (JsonElement url : JsonParser.parseString(filesJson).getAsJsonArray()) {
                        files.add(url.getAsString());
                    }
                } catch (RuntimeException e) {
                    return Reply.error(2, "Bad files list");
                }
            }
            String time = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date());
            synchronized (api) {
                api.posts.add(new Post(api.store.newId(), user.uid, text, time, files));
            }
            return Reply.ok();
        });

        // Oldest first.
        s.route("/api/sketchcode/comments/list.php", request -> {
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (api) {
                String postId = api.post(request.required("id")).id;
                for (Comment comment : api.comments) {
                    if (comment.postId.equals(postId)) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("id", comment.id);
                        item.put("user", comment.user);
                        item.put("type", comment.type);
                        item.put("value", comment.value);
                        list.add(item);
                    }
                }
            }
            return Reply.json(list);
        });

        // commentType 0 text, 1 image URL; the post's author is told of others' comments.
        s.route("/api/sketchcode/comments/addComment.php", request -> {
            Store.User user = request.auth();
            String value = request.required("value");
            String type = request.required("commentType");
            Post post;
            synchronized (api) {
                post = api.post(request.required("postId"));
                api.comments.add(new Comment(api.store.newId(), post.id, user.uid, type, value));
            }
            if (!post.user.equals(user.uid)) {
                s.notify(post.user, 3, user.username, "%your_post_commented%", Reply.jsonText(Collections.singletonMap("id", post.id)));
            }
            return Reply.ok();
        });

        // Allowed to the post's author, the comment's author and moderators.
        s.route("/api/sketchcode/comments/deleteComment.php", request -> {
            Store.User user = request.auth();
            synchronized (api) {
                Comment comment = api.comment(request.required("id"));
                if (!user.moderator && !user.uid.equals(comment.user) && !user.uid.equals(api.post(comment.postId).user)) {
                    return Reply.error(4, "You may not delete this comment");
                }
                api.comments.remove(comment);
            }
            return Reply.ok();
        });
    }

    private synchronized Post post(String id) {
        for (Post post : posts) {
            if (post.id.equals(id)) {
                return post;
            }
        }
        throw new StubServer.Refused(3, "Post not found");
    }

    private synchronized Comment comment(String id) {
        for (Comment comment : comments) {
            if (comment.id.equals(id)) {
                return comment;
            }
        }
        throw new StubServer.Refused(3, "Comment not found");
    }

    /** The posts of those users (all posts when null) as the app reads them, oldest first. */
    private synchronized List<Map<String, Object>> list(Set<String> users) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Post post : posts) {
            if (users != null && !users.contains(post.user)) {
                continue;
            }
            Store.User author = store.user(post.user);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("username", author.username);
            info.put("avatar", author.avatar);
            info.put("verification", author.emailConfirmed ? "1" : "0");

            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", post.id);
            item.put("user", post.user);
            item.put("text", post.text);
            item.put("time", post.time);
            item.put("likes", String.valueOf(post.liked.size()));
            item.put("liked", Reply.jsonText(new ArrayList<>(post.liked)));
            item.put("user_info", Reply.jsonText(info));
            if (post.files != null) {
                item.put("files", Reply.jsonText(post.files));
            }
            list.add(item);
        }
        return list;
    }
}
