/*
 * Part of the stand-in for the app's backend (see StubServer): accounts, profiles and follows (backend.example/api/sketchcode/account/..., account-confirmation/...).
 */
package stubserver;

class AccountApi {

    static void register(StubServer s) {
    }
}
