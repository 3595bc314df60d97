/*
 * Drives the profile screen under Robolectric. A logged-in fan opens another user's profile,
 * subscribes, then unsubscribes. After each step a freshly opened profile must show the matching
 * follower count. open() starts the screen for a uid and waits for its info grid. followers()
 * reads the count from the first grid item.
 */
package com.bralelio.code.two.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;

import com.bralelio.code.two.AccountSession;
import com.bralelio.code.two.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    static ProfileActivity open(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("uid", uid);
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        GridView info = activity.findViewById(R.id.info);
        // Waiting for the grid's adapter lets followers() read item 0 without meeting a null
        // adapter.
        Backend.await(() -> info.getAdapter() != null);
        return activity;
    }

    static String followers(ProfileActivity activity) {
        // The test treats item 0 as a map whose "value" entry is the follower count, so "1" after
        // subscribing and "0" after unsubscribing.
        return ((Map<?, ?>) ((GridView) activity.findViewById(R.id.info)).getAdapter().getItem(0)).get("value").toString();
    }

    @Test
    public void subscribeThenUnsubscribe() {
        AccountSession.logIn("fan@acct.test", "pw", "Fan");
        String star = Backend.addUser("star@acct.test", "pw", "Star");
        ProfileActivity activity = open(star);
        Button sub = activity.findViewById(R.id.sub);
        // Before any click the button offers Subscribe, since the fan has no subscription to the
        // new user yet.
        assertEquals("Subscribe", sub.getText().toString());

        sub.performClick();
        Backend.await(() -> sub.getText().toString().equals("Unsubscribe"));
        // A new screen is opened so the count comes from a fresh load, not the one made before
        // subscribing; its button must again settle on Unsubscribe before it is clicked.
        ProfileActivity again = open(star);
        assertEquals("1", followers(again));
        Button subAgain = again.findViewById(R.id.sub);
        Backend.await(() -> subAgain.getText().toString().equals("Unsubscribe"));

        subAgain.performClick();
        Backend.await(() -> subAgain.getText().toString().equals("Subscribe"));
        assertEquals("0", followers(open(star)));
    }
}
