/*
 * Checks how MainActivity starts: without a logged-in account it finishes and starts
 * LoginActivity, and with one, each bottom navigation tab puts its own fragment into R.id.frame
 * and shows it.
 */
package com.bralelio.code.two.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bralelio.code.two.AccountSession;
import com.bralelio.code.two.R;
import com.bralelio.code.two.fragments.ChatsFragment;
import com.bralelio.code.two.fragments.FeedFragment;
import com.bralelio.code.two.fragments.MoreFragment;
import com.bralelio.code.two.fragments.ProjectMarketFragment;
import com.bralelio.code.two.fragments.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void loggedOutStartOpensLogin() {
        Backend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(main.isFinishing());
        // Intents without a component are skipped until the first explicit one, which must be
        // LoginActivity; if none comes, next ends up null and the loop throws.
        Intent next;
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (next.getComponent() == null); // the permission request
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInTabsShowTheirScreens() {
        AccountSession.logIn("main-tabs@test.example", "pw", "Tabs");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = main.findViewById(R.id.bottomnav);
        // The order must match the bottom navigation's children, so index i here is child i.
        Class<?>[] screens = {FeedFragment.class, SearchFragment.class, ChatsFragment.class, ProjectMarketFragment.class, MoreFragment.class};

        // Tabs are clicked from the last to the first; after each click, the fragment in
        // R.id.frame must be that tab's class and must be visible.
        for (int i = 4; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            Backend.await(() -> true);
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame);
            assertEquals(screens[i], shown.getClass());
            assertTrue(shown.isVisible());
        }
    }
}
