/*
 * Part of the stand-in for the app's backend (see StubServer): codes, their categories and moreblocks.
 */
package stubserver;

class CodesApi {

    static void register(StubServer s) {
    }
}
