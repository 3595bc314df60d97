package com.bralelio.code.two;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import com.bralelio.code.two.activities.LoginActivity;
import com.bralelio.code.two.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.Backend;

/** For tests: logged-in users, and the login screen driven as a user would. */
public class AccountSession {

    /** A user seeded in the server and logged in on the device as Account stores it; returns the uid. */
    public static String logIn(String email, String password, String name) {
        String uid = Backend.addUser(email, password, name);
        // The server record must exist first, so that the stored uid matches it.
        signIn(email, password, uid);
        return uid;
    }

    /** Stores the login of a user the server already has, as Account's setters do. */
    public static void signIn(String email, String password, String uid) {
        // commit() writes synchronously, so a screen built right after this reads the new values.
        // The keys, newver included, must match the ones Account reads.
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("email", email).putString("password", password)
                .putBoolean("newver", true).putString("uid", uid).commit();
    }

    /** Opens the login screen, types email and password and clicks the button (R.id.login or R.id.register). */
    public static LoginActivity submit(String email, String password, int button) {
        // The stub server runs before the screen is created, since the screen may contact it
        // during setup.
        Backend.start();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // The button id decides the flow, login or register; both are expected to end on the main
        // screen.
        activity.findViewById(button).performClick();
        return activity;
    }

    /** Waits until the login screen closes and checks that it opened the main screen. */
    public static void opensMain(LoginActivity activity) {
        // Finishing alone shows only that the screen closed. The started intent shows it went to
        // MainActivity.
        Backend.await(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
