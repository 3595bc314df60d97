package com.bralelio.code.two.managers;

import android.app.Activity;

import humancheck.HumanCheck;

/**
 * Gets a human-verification (captcha) token, which the server wants with a registration
 * ("response") and with an email confirmation request ("captcha").
 */
public class VerifyManager {

    protected Activity activity;

    public VerifyManager(Activity activity) {
        this.activity = activity;
    }

    public void verify(Verify verify) {
        // Only exceptions thrown while starting the check reach onError. The callback has no
        // failure path, so a check that yields no token calls neither method.
        try {
            HumanCheck.check(activity, new HumanCheck.Callback() {
                @Override
                public void onToken(String token) {
                    // The token is passed on unchanged; callers send it as "response" or
                    // "captcha".
                    verify.onSuccess(token);
                }
            });
        } catch (Exception e) {
            verify.onError(e);
        }
    }

    public interface Verify {
        void onSuccess(String token);

        void onError(Exception e);
    }
}
