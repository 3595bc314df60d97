/*
 * Part of the stand-in for the app's backend (see StubServer): chats and their messages.
 */
package stubserver;

class ChatApi {

    static void register(StubServer s) {
    }
}
