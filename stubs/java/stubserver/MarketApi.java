/*
 * Part of the stand-in for the app's backend (see StubServer): the project market.
 */
package stubserver;

class MarketApi {

    static void register(StubServer s) {
    }
}
