/*
 * Drives LoginActivity through AccountSession.submit with an email, a password and the register or
 * login button. A new account is registered, logged out and used to log in again, while a taken
 * email or a wrong password leaves the activity open with a toast.
 */
package com.bralelio.code.two.activities;

import static com.bralelio.code.two.AccountSession.opensMain;
import static com.bralelio.code.two.AccountSession.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bralelio.code.two.R;
import com.bralelio.code.two.managers.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void registerThenLogIn() {
        LoginActivity activity = submit("new@acct.test", "secret", R.id.register);
        opensMain(activity);
        new Account(activity).logout();

        activity = submit("new@acct.test", "secret", R.id.login);
        opensMain(activity);
        Account account = new Account(activity);
        Backend.await(() -> !account.getUid().isEmpty());
        assertEquals("new", account.getName());
    }

    @Test
    public void duplicateEmailAndWrongPasswordAreRefused() {
        Backend.addUser("taken@acct.test", "right", "Taken");
        LoginActivity activity = submit("taken@acct.test", "other", R.id.register);
        // The refusal comes back only as a toast with the message text, so the test waits for that
        // toast.
        Backend.await(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));

        activity = submit("taken@acct.test", "wrong", R.id.login);
        Backend.await(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed login the activity must still be open, not finishing.
        assertFalse(activity.isFinishing());
    }
}
