/*
 * Part of the stand-in for the app's backend (see StubServer): notifications, moderation and the rules page.
 */
package stubserver;

class ModerationApi {

    static void register(StubServer s) {
    }
}
