/*
 * Part of the stand-in for the app's backend (see StubServer): private projects.
 */
package stubserver;

class PrivateProjectsApi {

    static void register(StubServer s) {
    }
}
