/*
 * Drives the feed screens and FeedManager through Robolectric against a stub backend. Each test
 * logs a user in, publishes posts with FeedManager.addPost, then shows a FeedFragment and reads
 * rows from the RecyclerView of whichever page fragment fills its news container. The helpers at
 * the bottom do the waiting: row polls until the page is of the expected class and the holder at
 * that position exists, and menuRow finds entries of the bottom-sheet menu by their title.
 * Server-side state is reached by reflection through the store object that the stub server keeps
 * in the system properties, which is how tests add follows and read notifications. setUp must run
 * first, because the helpers use the activity and ContextContainer.
 */
package com.bralelio.code.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bralelio.code.two.activities.CommentsActivity;
import com.bralelio.code.two.adapters.CommentsAdapter;
import com.bralelio.code.two.adapters.NewsAdapter;
import com.bralelio.code.two.adapters.ProjectsCommentsAdapter;
import com.bralelio.code.two.adapters.UsersAdapter;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.dialogs.PostPublishDialog;
import com.bralelio.code.two.fragments.AllNewsFragment;
import com.bralelio.code.two.fragments.FeedFragment;
import com.bralelio.code.two.fragments.SubNewsFragment;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.FeedManager;
import com.bralelio.code.two.utils.FileUtil;
import com.brilevel.sketchwaremanager.projectmanager.UploadManager;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import stubserver.Backend;
import stubserver.StubServer;

/** Jobs J3-J7: posts, the two feeds, likes, comments and deleting posts. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Host for the fragments and dialogs. It is rebuilt in setUp for each test, and any activity
     * it starts is read back through shadowOf(activity).getNextStartedActivity().
     */
    AppCompatActivity activity;

    @Before
    public void setUp() {
        // The managers used below talk to this stub backend.
        Backend.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // App code reads its context and activity from these static fields. They are pointed at
        // the new activity each time so that no test uses an earlier test's activity.
        ContextContainer.context = activity.getApplicationContext();
        ContextContainer.activity = activity;
    }

    @Test
    public void publishedPostWithFileShowsInBothFeedsOfFollower() throws Exception {
        // login returns the author's uid, which follow needs in order to link the follower to the
        // author.
        String author = login("author@publish.test");
        // The follower is only seeded here. The session stays with the author until the second
        // login below.
        String follower = Backend.addUser("follower@publish.test", "pw", "follower");
        // The follow is written straight into the stub store, and the second-tab check below
        // depends on it.
        follow(follower, author);
        // MoreFragment.newPost's dialog; the file is uploaded as MainActivity.onActivityResult does.
        PostPublishDialog dialog = new PostPublishDialog(activity).show();
        // The file is written under external storage and uploaded with the author's credentials.
        // The url in the returned map is what the post carries and what the file row must open
        // later.
        File file = new File(FileUtil.getExternalStorageDir(), "notes.txt");
        FileUtil.writeFile(file.getPath(), "notes");
        String url = UploadManager.Uploader.uploadFile(file.getPath(), "author@publish.test", "pw").get("url").toString();
        dialog.addFile(url);
        // The latest dialog is the publish dialog's window, and its text box and file grid are
        // read from it.
        Dialog shown = ShadowDialog.getLatestDialog();
        ((EditText) shown.findViewById(R.id.text)).setText("Hello feed");
        // Grid position 0 is rendered directly from the adapter to check that the attached file is
        // listed by its name rather than its url.
        assertEquals("notes.txt", text(((GridView) shown.findViewById(R.id.files)).getAdapter().getView(0, null, (ViewGroup) shown.findViewById(R.id.files)), R.id.name));
        // The dialog's text and file list are passed to publish instead of pressing a button, so
        // the post goes through FeedManager.addPost.
        publish(dialog.getText().toString(), dialog.getListFiles());

        // The two-argument login switches the session to the existing follower without seeding
        // that user again.
        login("follower@publish.test", follower);
        FeedFragment feed = showFeed();
        assertEquals("Hello feed", text(row(feed, AllNewsFragment.class, 0), R.id.message));
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        View row = row(feed, SubNewsFragment.class, 0);
        // Exactly one post must be in the subscriptions feed: the followed author's post.
        assertEquals(1, adapter(feed).getItemCount());
        assertEquals("Hello feed", text(row, R.id.message));
        // A post's files live in a nested RecyclerView inside the row.
        View fileRow = ((RecyclerView) row.findViewById(R.id.files)).getChildAt(0);
        assertEquals("notes.txt", text(fileRow, R.id.name));
        // Clicking the file row must start an ACTION_VIEW intent whose data is the uploaded url.
        fileRow.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(url, open.getDataString());
    }

    @Test
    public void likeAndUnlikeAPost_secondLikeIsRefused() {
        login("author@like.test");
        publish("Like me", null);
        login("reader@like.test");
        FeedFragment feed = showFeed();
        View row = row(feed, AllNewsFragment.class, 0);
        // The like count updates asynchronously, so the test waits for the row to show "1".
        row.findViewById(R.id.like).performClick();
        Backend.await(() -> text(row, R.id.likes).equals("1"));

        // The array lets the anonymous callback store a result. A value of 0 means no answer yet,
        // so the wait ends only on a non-zero error code.
        double[] code = {0};
        // A second like on the same post, sent directly through FeedManager, must be refused.
        // onLiked fails the test if that like goes through.
        new FeedManager(activity).likePost(adapter(feed).arrayList.get(0).get("id").toString(), new Interfaces.LikeInterface() {
            @Override
            public void onLiked() {
                fail("liked twice");
            }

            @Override
            public void onError(double error, String message) {
                code[0] = error;
            }
        });
        Backend.await(() -> code[0] != 0);
        // The refusal must carry error code 4, and the delta of 0 demands an exact match.
        assertEquals(4, code[0], 0);

        // A second tap on the same row unlikes the post, bringing the count back to "0".
        row.findViewById(R.id.like).performClick();
        Backend.await(() -> text(row, R.id.likes).equals("0"));
    }

    @Test
    public void commentOnAPostThenDeleteTheComment() throws Exception {
        String author = login("author@comment.test");
        publish("Comment me", null);
        login("reader@comment.test");
        FeedFragment feed = showFeed();
        // Tapping comments starts CommentsActivity. The recorded intent is used to build that
        // screen so its extras reach it.
        row(feed, AllNewsFragment.class, 0).findViewById(R.id.comments).performClick();
        String postId = adapter(feed).arrayList.get(0).get("id").toString();
        CommentsActivity screen = Robolectric.buildActivity(CommentsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.comment)).setText("Nice post");
        screen.findViewById(R.id.send).performClick();
        RecyclerView list = screen.findViewById(R.id.comments);
        // The list is checked only once it is visible and holds one child row.
        Backend.await(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
        assertEquals("Nice post", text(list.getChildAt(0), R.id.msg));

        // The post's author is told, with the post id for NotificationAdapter.
        List<?> notes = (List<?>) store().getClass().getMethod("notifications", String.class).invoke(store(), author);
        Object note = notes.get(notes.size() - 1);
        // The type must equal 3, and data must be exactly a JSON object holding the post id and no
        // other key.
        assertEquals(3, note.getClass().getField("type").get(note));
        assertEquals("{\"id\":\"" + postId + "\"}", note.getClass().getField("data").get(note));

        // A long press opens the row's popup menu, and item id 0 is then performed. The adapter
        // must end up empty.
        list.getChildAt(0).performLongClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(0, 0);
        Backend.await(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void onlyTheAuthorDeletesAPost_andTheRowsBelowKeepTheirPosts() {
        String author = login("author@delete.test");
        // Posts are published oldest first. The checks below rely on the feed listing them newest
        // first: Newer at 0, Older at 1, Oldest at 2.
        publish("Oldest", null);
        publish("Older", null);
        publish("Newer", null);
        login("other@delete.test");
        FeedFragment feed = showFeed();
        View newer = row(feed, AllNewsFragment.class, 0);
        // Position 1 holds Older, the post that moves up into row 0 after Newer is deleted.
        String olderId = adapter(feed).arrayList.get(1).get("id").toString();
        String[] error = {null};
        // A non-author's delete, sent directly through FeedManager, must fail with the server's
        // message. onDeleted fails the test if the delete succeeds.
        new FeedManager(activity).deletePost(olderId, new Interfaces.DeleteInterface() {
            @Override
            public void onDeleted() {
                fail("deleted another's post");
            }

            @Override
            public void onError(String message) {
                error[0] = message;
            }
        });
        Backend.await(() -> error[0] != null);
        assertEquals("This is not your post", error[0]);
        // A non-author's row menu must offer Copy but not Delete. Waiting for Copy first ensures
        // the sheet is built before the absence of Delete is checked.
        newer.findViewById(R.id.menu).performClick();
        Backend.await(() -> menuRow("Copy") != null);
        assertNull(menuRow("Delete"));
        // The sheet is dismissed so the next menuRow reads the author's menu and not this one.
        ShadowDialog.getLatestDialog().dismiss();

        login("author@delete.test", author);
        // The same row view, still showing Newer, opens the menu again, and this time Delete must
        // appear.
        newer.findViewById(R.id.menu).performClick();
        Backend.await(() -> menuRow("Delete") != null);
        menuRow("Delete").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete counts as done once Older sits at position 0 of the adapter data.
        Backend.await(() -> adapter(feed).arrayList.get(0).get("id").equals(olderId));

        // The row below moved up without a rebind; a like must still act on its own post.
        View older = row(feed, AllNewsFragment.class, 0);
        // The like is checked in two places, the row text and the adapter's map. The filter count
        // ensures that Older was not duplicated in the list.
        older.findViewById(R.id.like).performClick();
        Backend.await(() -> text(older, R.id.likes).equals("1"));
        assertEquals("1", adapter(feed).arrayList.get(0).get("likes").toString());
        assertEquals(1, adapter(feed).arrayList.stream().filter(p -> p.get("id").equals(olderId)).count());
    }

    @Test
    public void loadUserListLoadsThatUsersPosts() {
        String author = login("author@userlist.test");
        publish("By the author", null);
        login("reader@userlist.test");
        List<?>[] posts = {null};
        // This runs while a reader is logged in, yet it must return only the author's single post.
        // The result therefore follows the uid passed, not the session.
        new FeedManager(activity).loadUserList(author, new Interfaces.onArrayLoadedListener() {
            @Override
            public void onSuccess(ArrayList<java.util.HashMap<String, Object>> data) {
                posts[0] = data;
            }

            @Override
            public void onError(String error) {
                fail(error);
            }
        });
        Backend.await(() -> posts[0] != null);
        assertEquals(1, posts[0].size());
    }

    @Test
    public void authorDeletesTwoPostsInARow_theSecondFromTheRowThatMovedUp() {
        login("author@twice.test");
        publish("Oldest", null);
        publish("Older", null);
        publish("Newer", null);
        FeedFragment feed = showFeed();
        // Both row views are captured before any delete. The second loop pass uses the view that
        // held Older, which sits at position 0 after the first delete.
        View newer = row(feed, AllNewsFragment.class, 0);
        View older = row(feed, AllNewsFragment.class, 1);
        for (View row : new View[] {newer, older}) {
            // This is the count expected after this delete, one less than now: three posts give
            // two, then two give one.
            int left = adapter(feed).getItemCount() - 1;
            row.findViewById(R.id.menu).performClick();
            Backend.await(() -> menuRow("Delete") != null);
            menuRow("Delete").performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Backend.await(() -> adapter(feed).getItemCount() == left);
        }
        // Only Oldest remains, at position 0.
        assertEquals("Oldest", text(row(feed, AllNewsFragment.class, 0), R.id.message));
    }

    @Test
    public void twoCommentsDeletedBeforeTheServerAnswersLeaveTheThird() throws Exception {
        login("author@quick.test");
        publish("Three comments", null);
        row(showFeed(), AllNewsFragment.class, 0).findViewById(R.id.comments).performClick();
        CommentsActivity screen = Robolectric.buildActivity(CommentsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.comments);
        // c1 to c3 are sent in turn, and each send waits until that many rows show, so the list is
        // in a known state before any delete.
        for (int n = 1; n <= 3; n++) {
            ((EditText) screen.findViewById(R.id.comment)).setText("c" + n);
            screen.findViewById(R.id.send).performClick();
            int rows = n;
            Backend.await(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == rows);
        }
        // The third row's text is the comment that must survive.
        String kept = text(list.getChildAt(2), R.id.msg);
        // The texts of the first two rows are captured up front because deletes shift the rows.
        // Each comment is then found by its text in the current list.
        for (String comment : new String[] {text(list.getChildAt(0), R.id.msg), text(list.getChildAt(1), R.id.msg)}) {
            for (int row = 0; row < list.getChildCount(); row++) {
                if (text(list.getChildAt(row), R.id.msg).equals(comment)) {
                    list.getChildAt(row).performLongClick();
                }
            }
            String delete = "/api/sketchcode/comments/deleteComment.php";
            // This is the delete endpoint's hit count before this delete. The loop below waits up
            // to 750 × 20 ms, about 15 s, for the count to rise, and does not fail if it stays the
            // same.
            int sent = Backend.hits(delete);
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(0, 0);
            // The server deletes it; its answer waits, unhandled, while the next row is deleted.
            for (int i = 0; i < 750 && Backend.hits(delete) == sent; i++) {
                Thread.sleep(20);
            }
            Thread.sleep(300);
        }
        // Both the adapter count and the laid-out children must drop to one.
        Backend.await(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals(kept, text(list.getChildAt(0), R.id.msg));
    }

    /** A profile that comes back after its row's holder was rebound to another user is dropped. */
    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void lateProfileReplyLeavesARecycledRowAlone() throws Exception {
        // Two rows are built, each using a seeded user's uid as both user and uid, with type 0 and
        // a text value. The same list is bound by three adapters in turn.
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        for (String name : new String[] {"Ann", "Bob"}) {
            HashMap<String, Object> row = new HashMap<>();
            row.put("user", Backend.addUser(name + "@late.test", "pw", name));
            row.put("uid", row.get("user"));
            row.put("type", 0);
            row.put("value", "hi");
            rows.add(row);
        }
        for (RecyclerView.Adapter adapter : new RecyclerView.Adapter[] {new CommentsAdapter(rows, activity),
                new ProjectsCommentsAdapter(rows, activity), new UsersAdapter(rows, activity)}) {
            // Each adapter gets a fresh holder with a bare FrameLayout as its parent and view type
            // 0.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
            // Pending main-looper work is run first so the queue is idle, which lets
            // waitForMainLooperTask notice the reply when it arrives.
            ShadowLooper.idleMainLooper();
            adapter.onBindViewHolder(holder, 0);
            waitForMainLooperTask(); // Ann's profile is back, not yet handed over
            // The same holder is rebound to the second user before the first user's reply is
            // delivered.
            adapter.onBindViewHolder(holder, 1);
            // This runs exactly one queued task, the first user's late profile, and the holder
            // must not take that name.
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertNotEquals("Ann", text(holder.itemView, R.id.name));
            // The second user's own reply then fills in the name.
            Backend.await(() -> text(holder.itemView, R.id.name).equals("Bob"));
        }
    }

    /** Waits, without running it, until a task (e.g. a server answer) is queued on the main looper. */
    static void waitForMainLooperTask() throws InterruptedException {
        // Polls every 20 ms while the looper is idle and gives up after 750 tries, about 15 s,
        // without failing, so the caller's next step runs either way.
        for (int i = 0; i < 750 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
    }

    /** Seeds the user and logs in as them; returns the uid. */
    String login(String email) {
        return AccountSession.logIn(email, "pw", email.substring(0, email.indexOf('@')));
    }

    /** The "account" prefs as Account's setters write them. */
    void login(String email, String uid) {
        AccountSession.signIn(email, "pw", uid);
    }

    /**
     * Adds a post as the current user and blocks until onUploaded is called. Tests pass null when
     * there are no files, and any error fails the test.
     */
    void publish(String text, ArrayList<String> files) {
        boolean[] done = {false};
        new FeedManager(activity).addPost(text, files, new Interfaces.UploadListener() {
            @Override
            public void onUploaded() {
                done[0] = true;
            }

            @Override
            public void onError(double code, String message) {
                fail(message);
            }
        });
        Backend.await(() -> done[0]);
    }

    FeedFragment showFeed() {
        FeedFragment feed = new FeedFragment();
        // commitNow attaches the fragment synchronously, so its view exists when this returns.
        // replace drops any feed shown earlier.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, feed).commitNow();
        return feed;
    }

    /** The row at that position of the feed's page once the page shows its posts. */
    View row(FeedFragment feed, Class<? extends Fragment> page, int position) {
        // The page class check matters after a tab switch, when the old page can still be in the
        // container.
        Backend.await(() -> page.isInstance(page(feed)) && recycler(feed).getVisibility() == View.VISIBLE
                && recycler(feed).findViewHolderForAdapterPosition(position) != null);
        return recycler(feed).findViewHolderForAdapterPosition(position).itemView;
    }

    static Fragment page(FeedFragment feed) {
        // Returns whatever child fragment currently fills the news container. findFragmentById
        // returns null while nothing is there.
        return feed.getChildFragmentManager().findFragmentById(R.id.news);
    }

    static RecyclerView recycler(FeedFragment feed) {
        return page(feed).getView().findViewById(R.id.recycler);
    }

    static NewsAdapter adapter(FeedFragment feed) {
        return (NewsAdapter) recycler(feed).getAdapter();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row of the shown bottom-sheet menu that holds that title, or null. */
    static View menuRow(String title) {
        ArrayList<View> found = new ArrayList<>();
        // Only the latest dialog's window is searched. The first view with matching text is walked
        // up through its parents until one is a direct child of a RecyclerView, which is the
        // clickable row. The result is null if the text is absent or no RecyclerView is above it.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        root.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        for (View view = found.isEmpty() ? null : found.get(0); view != null; view = (View) view.getParent()) {
            if (view.getParent() instanceof RecyclerView) {
                return view;
            }
        }
        return null;
    }

    static Object store() throws ReflectiveOperationException {
        // The stub server's instance is held in the system properties under
        // StubServer.INSTANCE_KEY, and its public store field is read by reflection.
        Object server = System.getProperties().get(StubServer.INSTANCE_KEY);
        return server.getClass().getField("store").get(server);
    }

    @SuppressWarnings("unchecked")
    static void follow(String uid, String followedUid) throws ReflectiveOperationException {
        // store().user(uid) is looked up and followedUid is added to that user's follows set.
        // Being a Set, it ignores a duplicate follow.
        Object user = store().getClass().getMethod("user", String.class).invoke(store(), uid);
        ((Set<String>) user.getClass().getField("follows").get(user)).add(followedUid);
    }
}
