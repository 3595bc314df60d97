/*
 * Part of the stand-in for the app's backend (see StubServer): tutorials.
 */
package stubserver;

class TutorialsApi {

    static void register(StubServer s) {
    }
}
