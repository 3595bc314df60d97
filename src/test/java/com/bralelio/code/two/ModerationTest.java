/*
 * Runs notification, moderation and terms-of-use flows against the stub backend. It switches the
 * logged-in user by writing the "account" shared preferences directly with signIn. The helpers
 * wrap the asynchronous managers: count and notices block until NotificationManager answers,
 * upload blocks until CodesManager reports success, and row polls a RecyclerView until a child
 * shows the wanted text. more builds a MainActivity, moves the bottom navigation to index 4 and
 * clicks a menu entry by title, leaving the started intent for the test to collect.
 */
package com.bralelio.code.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.bralelio.code.two.activities.MainActivity;
import com.bralelio.code.two.activities.ModerateActivity;
import com.bralelio.code.two.activities.ProfileActivity;
import com.bralelio.code.two.activities.ViewActivity;
import com.bralelio.code.two.adapters.MorePageMenuAdapter;
import com.bralelio.code.two.adapters.NotificationAdapter;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.CodesManager;
import com.bralelio.code.two.managers.CommentsManager;
import com.bralelio.code.two.managers.FeedManager;
import com.bralelio.code.two.managers.ModerateManager;
import com.bralelio.code.two.managers.NotificationManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

/** J23 notifications, J24 moderation and J30 terms of use, against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class ModerationTest {

    /**
     * The moderator account is shared across tests, and signInModerator seeds it only when it is
     * not already there.
     */
    static final String MODERATOR = "moderator@stub.example";

    /** Logged in as Account's setters leave it. */
    static void signIn(String email, String uid, boolean moderator) {
        // commit, unlike apply, writes the prefs before it returns, so code that reads them right
        // afterwards sees the new session.
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("email", email).putString("password", "pw").putBoolean("newver", true)
                .putString("uid", uid).putBoolean("moderator", moderator).commit();
    }

    static void signInModerator() {
        try {
            // An IllegalArgumentException from addUser is treated as the moderator already
            // existing and is ignored, so repeated calls do not fail.
            Backend.addUser(MODERATOR, "pw", "Moderator");
        } catch (IllegalArgumentException alreadyThere) {
        }
        signIn(MODERATOR, "", true);
    }

    /** Waits until a row of the list shows text in its view id; returns that row. */
    static View row(RecyclerView list, int id, String text) {
        View[] row = new View[1];
        Backend.await(() -> {
            // Each poll rescans the children. A later matching child overwrites an earlier one, so
            // the last matching row is returned.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((TextView) list.getChildAt(i).findViewById(id)).getText().toString().equals(text)) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** MainActivity on the More tab; clicks its entry titled title and returns the screen. */
    static MainActivity more(String title) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AHBottomNavigation) main.findViewById(R.id.bottomnav)).setCurrentItem(4);
        Backend.await(() -> main.findViewById(R.id.recycler) != null);
        RecyclerView menu = main.findViewById(R.id.recycler);
        // The entry is scrolled into view first because row only searches children that are laid
        // out.
        menu.scrollToPosition(((MorePageMenuAdapter) menu.getAdapter()).titles.indexOf(title));
        row(menu, R.id.title, title).performClick();
        return main;
    }

    static String count(Activity activity) {
        Object[] got = new Object[1];
        // Either the count or the error text ends the wait, and the result is returned as a
        // string, such as "0".
        new NotificationManager(activity).getNewNotificationCount(new Interfaces.DataListener() {
            @Override
            public void onSuccess(Object data) {
                got[0] = data;
            }

            @Override
            public void onError(String error) {
                got[0] = error;
            }
        });
        Backend.await(() -> got[0] != null);
        return got[0].toString();
    }

    /** The signed-in user's notifications as "title: message", placeholders replaced. */
    static List<String> notices(Activity activity) {
        List<String> notices = new ArrayList<>();
        // Each loaded item becomes "title: message", with parseMessage filling in its
        // placeholders. An error adds nothing, so the wait does not end on it.
        new NotificationManager(activity).initList(new Interfaces.onArrayLoadedListener() {
            @Override
            public void onSuccess(ArrayList<HashMap<String, Object>> data) {
                for (HashMap<String, Object> item : data) {
                    notices.add(NotificationManager.parseMessage(item.get("notification_title") + ": " + item.get("notification_message"), activity));
                }
            }

            @Override
            public void onError(String error) {
            }
        });
        Backend.await(() -> !notices.isEmpty());
        return notices;
    }

    static void upload(Activity activity, String name) {
        boolean[] done = new boolean[1];
        // Uploads a fixed description and code under the given name. Errors are ignored and simply
        // leave done false.
        new CodesManager(activity).uploadCode(name, "about", "int a;", new Interfaces.UploadListener() {
            @Override
            public void onUploaded() {
                done[0] = true;
            }

            @Override
            public void onError(double code, String message) {
            }
        });
        Backend.await(() -> done[0]);
    }

    @Test
    public void commentRaisesNotificationThatTheBellCountsTheListShowsAndReadingClears() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String author = Backend.addUser("poster-n@t.example", "pw", "Poster");
        signIn("poster-n@t.example", author, false);
        String[] post = new String[1];
        // After the upload, the post's id is found by loading the all-news feed and taking the
        // item whose user is the author.
        new FeedManager(activity).addPost("notify me", null, new Interfaces.UploadListener() {
            @Override
            public void onUploaded() {
                new FeedManager(activity).loadAllNews(new Interfaces.onArrayLoadedListener() {
                    @Override
                    public void onSuccess(ArrayList<HashMap<String, Object>> data) {
                        for (HashMap<String, Object> item : data) {
                            if (item.get("user").equals(author)) {
                                post[0] = item.get("id").toString();
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
            }

            @Override
            public void onError(double code, String message) {
            }
        });
        Backend.await(() -> post[0] != null);
        Backend.addUser("commenter-n@t.example", "pw", "Commenter");
        // The commenter signs in with an empty uid, so only the email identifies them.
        signIn("commenter-n@t.example", "", false);
        boolean[] sent = new boolean[1];
        // The comment targets the post's id, with 0 as its third argument.
        new CommentsManager(activity).sendComment("nice", post[0], 0, new Interfaces.SendInterface() {
            @Override
            public void onSent() {
                sent[0] = true;
            }

            @Override
            public void onError(double code, String message) {
            }
        });
        Backend.await(() -> sent[0]);

        // The session switches back to the author, who must be the one to see the new
        // notification.
        signIn("poster-n@t.example", author, false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // A count that comes before the toolbar menu is dropped; the next resume asks again.
        Backend.await(() -> main.findViewById(R.id.txtCount) != null);
        controller.pause().resume();
        TextView counter = main.findViewById(R.id.txtCount);
        Backend.await(() -> counter.getText().toString().equals("1"));
        assertEquals(View.VISIBLE, counter.getVisibility());
        ((View) counter.getParent()).performClick();
        // Tapping the bell hides the counter at once, before any server answer.
        assertEquals(View.GONE, counter.getVisibility());

        Intent opened = shadowOf(main).getNextStartedActivity();
        // The started intent opens the notification list, where the commenter's entry is looked up
        // by title.
        ViewActivity screen = Robolectric.buildActivity(ViewActivity.class, opened).setup().get();
        View notice = row(screen.findViewById(R.id.list), R.id.title, "Commenter");
        assertEquals("commented on your post", ((TextView) notice.findViewById(R.id.msg)).getText().toString());
        // Tapping the notification opens the post, and the "id" extra must be the commented post's
        // id.
        notice.performClick();
        assertEquals(post[0], shadowOf(screen).getNextStartedActivity().getStringExtra("id"));
        // Once the list has been read, the unread count is polled until it reports "0".
        Backend.await(() -> count(main).equals("0"));
    }

    @Test
    public void moderatorAcceptsOneCodeAndDeclinesAnotherAndTheAuthorIsTold() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String author = Backend.addUser("coder-m@t.example", "pw", "Coder");
        signIn("coder-m@t.example", author, false);
        upload(activity, "Good code");
        upload(activity, "Bad code");

        signInModerator();
        MainActivity main = more("Moderate");
        ModerateActivity moderate = Robolectric.buildActivity(ModerateActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = moderate.findViewById(R.id.list);
        // The accept and notaccept buttons are found on the rows named after each upload.
        row(list, R.id.name, "Good code").findViewById(R.id.accept).performClick();
        row(list, R.id.name, "Bad code").findViewById(R.id.notaccept).performClick();

        signIn("coder-m@t.example", author, false);
        // Waits until both results have arrived. They are expected in upload order: accepted
        // first, then declined.
        Backend.await(() -> notices(activity).size() == 2);
        assertEquals("[Your code was accepted: Good code, Your code was declined: Bad code]", notices(activity).toString());
    }

    @Test
    public void banRefusesTheNextLogInWithTheReason() {
        String target = Backend.addUser("banned-b@t.example", "pw", "Banned");
        signInModerator();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("uid", target);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        View ban = profile.findViewById(R.id.ban);
        // The ban button is waited for until it becomes visible, and only then clicked.
        Backend.await(() -> ban.getVisibility() == View.VISIBLE);
        ban.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Backend.await(() -> dialog.findViewById(R.id.edittext) != null);
        ((EditText) dialog.findViewById(R.id.edittext)).setText("spam");
        // OK sends the reason typed into the dialog, and the toast names the banned user.
        dialog.findViewById(R.id.buttonok).performClick();
        Backend.await(() -> "Banned is banned".equals(ShadowToast.getTextOfLatestToast()));

        // A login attempt through the login form must be refused with the reason.
        AccountSession.submit("banned-b@t.example", "pw", R.id.login);
        Backend.await(() -> "Your account is banned: spam".equals(ShadowToast.getTextOfLatestToast()));
        // Signed in anyway, the banned user must also hold a notification that carries the reason.
        signIn("banned-b@t.example", target, false);
        assertEquals("[Your account has been restricted: spam]", notices(profile).toString());
    }

    @Test
    public void termsOfUseShowTheServersRules() {
        signIn("reader-t@t.example", "", false);
        more("Terms of use");
        // Waits for both the dialog and its text view, since the rules text arrives
        // asynchronously.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textView) != null);
        String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView)).getText().toString();
        assertTrue(text, text.startsWith("Terms of use\n\nBy using this app you agree to these rules."));
    }

    @Test
    public void nonModeratorMayNotAcceptOrBan() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String plain = Backend.addUser("plain-r@t.example", "pw", "Plain");
        signIn("plain-r@t.example", plain, false);
        ModerateManager manager = new ModerateManager(activity);
        String[] answer = new String[1];
        // ban's callback receives the server's refusal message, which must mention code 4.
        manager.ban(plain, "spam", message -> answer[0] = message.toString());
        Backend.await(() -> answer[0] != null);
        assertEquals("Only moderators may do this (code 4)", answer[0]);

        upload(activity, "Own code");
        String id = null;
        // Backend.call reads the pending codes directly from the stub, and the uploaded code's id
        // is picked out by its name.
        for (Object code : (List<?>) Backend.call("CodesApi", "pending", "code")) {
            if (((Map<?, ?>) code).get("name").equals("Own code")) {
                id = ((Map<?, ?>) code).get("id").toString();
            }
        }
        // The app only prints the answer to an accept.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // The buffer auto-flushes, and the finally block restores the real stream even if the wait
        // fails.
        System.setOut(new PrintStream(out, true));
        try {
            manager.acceptCode(id);
            Backend.await(() -> out.toString().contains("Response; "));
        } finally {
            System.setOut(stdout);
        }
        // The printed answer's JSON must start with code 4.
        assertTrue(out.toString().contains("Response; {\"code\":4,"));
    }

    @Test
    public void recycledNotificationRowDropsTheOldTap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        // Two items of different types are created, with identical data and text.
        for (int type : new int[] {NotificationManager.typeSubscribed, NotificationManager.typeAccept}) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("notification_type", type);
            item.put("notification_data", "{\"by_user\":\"u1\"}");
            item.put("notification_title", "t");
            item.put("notification_message", "m");
            list.add(item);
        }
        NotificationAdapter adapter = new NotificationAdapter(list, activity);
        NotificationAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        // The same holder is rebound to the second item, and a tap afterwards must start no
        // activity.
        adapter.onBindViewHolder(holder, 1);
        holder.itemView.findViewById(R.id.root).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failingNotificationListIsAskedAgainOnlyAfterAPause() {
        String path = "/api/sketchcode/notification/list.php";
        // The list endpoint's hit count before the screen opens is the baseline that
        // assertAskedAgainOnlyAfterAPause compares against.
        int before = Backend.hits(path);
        AccountSession.signIn("nobody-n@t.example", "pw", "");
        CodesTest.open(ViewActivity.class, ViewActivity.TYPE_NOTIFICATION, null);
        Backend.assertAskedAgainOnlyAfterAPause(path, before);
    }
}
