// Stand-in for the human-verification (captcha) service the app's VerifyManager asks for a token
// before it registers an account or asks for an email confirmation. That service can't be had
// here: this one asks the user nothing and answers, on the activity's UI thread, with a fresh
// random token. The replacement backend (stubs/java/stubserver) only checks that a token is sent.
package humancheck;

import android.app.Activity;

import java.security.SecureRandom;

public class HumanCheck {

    public interface Callback {
        void onToken(String token);
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    public static void check(Activity activity, Callback callback) {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onToken(token.toString());
            }
        });
    }
}
