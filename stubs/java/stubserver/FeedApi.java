/*
 * Part of the stand-in for the app's backend (see StubServer): the feed's posts and their comments (api.example/api/sketchcode/feed/..., comments/...).
 */
package stubserver;

class FeedApi {

    static void register(StubServer s) {
    }
}
