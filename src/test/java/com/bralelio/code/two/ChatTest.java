/*
 * Robolectric tests of group chats, driven through the real screens against the stub backend.
 * twoUsersInChat creates two users and a chat through the Chats tab, then has the second user join
 * over HTTP, leaving the chat's opening intent in tap. Tests then switch the signed-in account
 * with AccountSession.signIn before each open(), so every screen shows the chat as the current
 * user sees it. Each activity controller is recorded, so the screens can be paused after the test.
 */
package com.bralelio.code.two;

import static com.bralelio.code.two.OnlineFilesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.bralelio.code.two.activities.ChatManageActivity;
import com.bralelio.code.two.activities.MainActivity;
import com.bralelio.code.two.activities.MessangerActivity;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.SketchcodeMessengerManager;
import com.bralelio.code.two.utils.NetworkUtil;

import net.jalvarex.app.appbottomdialog.AppBottomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

/** J11/J12: chats between two users, from the Chats tab, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The MainActivity that created the chat, used both as a context and as the starter of the
     * chat intent.
     */
    Activity host;
    Intent tap;
    /**
     * The first two hold the user ids that Backend.addUser returns; chat holds the id carried in
     * the tapped intent.
     */
    String a, b, chat;
    ArrayList<HashMap<String, Object>> list;
    /**
     * Only controllers built through twoUsersInChat and open() are added here. Screens that tests
     * build directly are not paused.
     */
    ArrayList<ActivityController<?>> screens = new ArrayList<>();

    /** Paused chat screens stop polling. */
    @After
    public void pauseScreens() {
        // Pausing stops the screens' polling, so chat screens from one test do not keep calling
        // the backend during the next.
        for (ActivityController<?> screen : screens) {
            screen.pause();
        }
    }

    /**
     * Ann and Bob share a new chat: Ann adds it on the Chats tab and taps it (tap = the intent that
     * opens it), Bob opens its link. Ann is signed in.
     */
    void twoUsersInChat(String test) {
        // The test name is used as the email domain, so each test gets its own accounts on the
        // shared stub server.
        a = Backend.addUser("a@" + test, "pw", "Ann");
        b = Backend.addUser("b@" + test, "pw", "Bob");
        AccountSession.signIn("a@" + test, "pw", a);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(screen);
        host = screen.get();
        ((AHBottomNavigation) host.findViewById(R.id.bottomnav)).setCurrentItem(2);
        // The Chats tab is index 2 on the bottom navigation. Its list view and adapter appear
        // asynchronously, so each is awaited before being used.
        Backend.await(() -> host.findViewById(R.id.chats) != null);
        RecyclerView chats = host.findViewById(R.id.chats);
        Backend.await(() -> chats.getAdapter() != null);
        host.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.e)).setText("Team");
        // Waiting for exactly one row confirms that the new chat reached the server and that the
        // list reloaded.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> chats.getAdapter().getItemCount() == 1);
        row(host, R.id.chats, 0).performClick();
        tap = shadowOf(host).getNextStartedActivity();
        chat = tap.getStringExtra("uid");

        // The second user joins by sending a GET with the chat id and their own credentials as
        // query parameters. No screen takes part in this step.
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", chat);
        params.put("email", "b@" + test);
        params.put("password", "pw");
        // A one-slot array, because the anonymous listener can only write to an effectively final
        // holder.
        String[] joined = new String[1];
        new NetworkUtil.Builder(host).url("https://chat-host.example/chat").type(NetworkUtil.Type.PARAM)
                .method(NetworkUtil.Method.GET).params(params).requestThreaded(new NetworkUtil.Listener() {
                    public void onResponse(String tag, String response) {
                        joined[0] = response;
                    }

                    public void onErrorResponse(String tag, String message) {
                    }
                });
        // Errors are ignored, so a failed join leaves this wait unsatisfied.
        Backend.await(() -> joined[0] != null);
    }

    /** The signed-in user's chat list, through the app's manager. */
    ArrayList<HashMap<String, Object>> chats() {
        // Clearing the field first makes the wait below see this load's result, not one left from
        // an earlier call.
        list = null;
        new SketchcodeMessengerManager(host).loadList(new Interfaces.onArrayLoadedListener() {
            public void onSuccess(ArrayList<HashMap<String, Object>> data) {
                list = data;
            }

            public void onError(String error) {
            }
        });
        Backend.await(() -> list != null);
        return list;
    }

    /**
     * Each call builds a fresh screen from the same tap intent. The account stored at the moment
     * of the call decides whose view it is.
     */
    MessangerActivity open() {
        ActivityController<MessangerActivity> screen = Robolectric.buildActivity(MessangerActivity.class, tap).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Returns -1 until an adapter exists, so waiting for 0 means the messages were loaded and
     * there are none, not that loading is still under way.
     */
    static int count(Activity activity) {
        RecyclerView view = activity.findViewById(R.id.messages);
        return view.getAdapter() == null ? -1 : view.getAdapter().getItemCount();
    }

    static void send(Activity activity, String text) {
        // The input row's own field: message rows use the same id.
        View input = (View) activity.findViewById(R.id.send).getParent();
        ((EditText) input.findViewById(R.id.message)).setText(text);
        activity.findViewById(R.id.send).performClick();
    }

    /** Answers the image picker the button started with the file. */
    static void pick(Activity activity, int button, File file) {
        // The click must start an activity for result; receiveResult then hands the file URI back
        // as if the picker returned it.
        activity.findViewById(button).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * A 4×4 PNG written to the cache directory under a fixed name, so each call overwrites the
     * previous file.
     */
    static File image() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The first user sends text; the second opens the chat, sees the sender's name and text, and
     * sends an image, which shows in an image view. The first user's still-open screen then
     * receives both of the second user's messages by polling.
     */
    @Test
    public void twoUsersExchangeTextAndImageAndNewMessagesArrive() throws Exception {
        twoUsersInChat("j11.example");
        MessangerActivity ann = open();
        Backend.await(() -> count(ann) == 0);
        send(ann, "Hello Bob");
        Backend.await(() -> count(ann) == 1);

        AccountSession.signIn("b@j11.example", "pw", b);
        MessangerActivity bob = open();
        Backend.await(() -> count(bob) == 1);
        assertEquals("Ann", text(row(bob, R.id.messages, 0), R.id.name));
        assertEquals("Hello Bob", text(row(bob, R.id.messages, 0), R.id.message));
        pick(bob, R.id.attachimage, image());
        Backend.await(() -> count(bob) == 2);
        assertEquals(View.VISIBLE, row(bob, R.id.messages, 1).findViewById(R.id.image).getVisibility());

        // Ann's open screen gets both of Bob's messages without being reopened.
        Backend.await(() -> count(ann) == 2);
        // The count going from 2 to 3 on the other screen shows that polling keeps running after
        // the first new message.
        send(bob, "Bye");
        Backend.await(() -> count(ann) == 3);
        assertEquals("Bye", text(row(ann, R.id.messages, 2), R.id.message));
    }

    /**
     * Scanning for images twice must still return the one file, not two, and the gallery's grid
     * must get attached to a window.
     */
    @Test
    public void galleryShowsItsGridWithEachImageOnce() throws Exception {
        new File(Environment.getExternalStorageDirectory(), "a.png").createNewFile();
        AppBottomDialog.GalleryBuilder.getAllImages();
        ArrayList<File> images = AppBottomDialog.GalleryBuilder.getAllImages();
        assertEquals(1, images.size());
        AppBottomDialog.GalleryView gallery = new AppBottomDialog.GalleryView(Robolectric.buildActivity(Activity.class).setup().get())
                .setup(new String[]{images.get(0).getPath()}).build().show();
        Backend.await(() -> gallery.getGalleryView().isAttachedToWindow());
    }

    /**
     * The manage screen lists both members. The second row's name may fill in later, so it is
     * awaited. Picking a path that does not exist toasts "Connection error". A real image
     * afterwards must still succeed, and the avatar must then be stored as an uploaded file URL.
     */
    @Test
    public void membersAndNewIconShow() throws Exception {
        twoUsersInChat("j12.example");
        ChatManageActivity manage = Robolectric.buildActivity(ChatManageActivity.class,
                new Intent().putExtra("uid", chat)).setup().get();
        RecyclerView users = manage.findViewById(R.id.users);
        Backend.await(() -> users.getAdapter() != null);
        assertEquals(2, users.getAdapter().getItemCount());
        Backend.await(() -> text(row(manage, R.id.users, 1), R.id.name).equals("Bob"));
        assertEquals("Ann", text(row(manage, R.id.users, 0), R.id.name));

        // A failed upload does not spoil the next one.
        pick(manage, R.id.newavatar, new File("/no/such.png"));
        // Toast text is read through String.valueOf, because it is null until the first toast.
        Backend.await(() -> "Connection error".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        pick(manage, R.id.newavatar, image());
        Backend.await(() -> "Changed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(chats().get(0).get("avatar").toString().startsWith("https://api.example/files/"));
    }

    /**
     * No chat has the id "none", so the load fails.
     */
    @Test
    public void unknownChatRetriesEveryThreeSecondsAndUnreadableImageIsReported() throws Exception {
        AccountSession.logIn("r@retry.example", "pw", "Rae");
        Intent none = new Intent().putExtra("uid", "none");
        MessangerActivity chat = Robolectric.buildActivity(MessangerActivity.class, none).setup().get();
        // The loading dialog is dismissed once the failure comes back; the count taken after that
        // is the baseline.
        Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        int shown = ShadowDialog.getShownDialogs().size();
        // Advancing the main looper 3 s fires the delayed retry, which shows exactly one more
        // dialog.
        shadowOf(chat.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        chat.findViewById(R.id.attachimage).performClick();
        // The content URI cannot be opened, and the failure reaches the user as the toast text
        // "null".
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.gone/pic")));
        Backend.await(() -> "null".equals(ShadowToast.getTextOfLatestToast()));

        ChatManageActivity manage = Robolectric.buildActivity(ChatManageActivity.class, none).setup().get();
        Object bar = manage.getSupportActionBar();
        Thread.sleep(1000);
        // idleMainLooper runs only tasks that are already due. After the real 1 s sleep the 3 s
        // retry is still pending, so the action bar must be the same object.
        ShadowLooper.idleMainLooper();
        assertSame(bar, manage.getSupportActionBar());
        // Each pass advances 3 s; a new action bar object shows that the screen's load ran again.
        Backend.await(() -> {
            shadowOf(manage.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return manage.getSupportActionBar() != bar;
        });
    }

    @Test
    public void emptyMessageIsRefused() {
        twoUsersInChat("empty.example");
        MessangerActivity ann = open();
        Backend.await(() -> count(ann) == 0);
        // Text of only spaces counts as empty.
        send(ann, "  ");
        assertEquals("Cannot be empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userWhoLeftNoLongerListsTheChat() {
        // The second user, now signed in, is a member of the one chat.
        twoUsersInChat("leave.example");
        AccountSession.signIn("b@leave.example", "pw", b);
        assertEquals(1, chats().size());
        MessangerActivity bob = open();
        Toolbar toolbar = bob.findViewById(R.id.toolbar);
        // The leave item exists only once the toolbar menu has been set up, which happens after
        // the screen loads.
        Backend.await(() -> toolbar.getMenu().findItem(R.id.leave) != null);
        toolbar.getMenu().performIdentifierAction(R.id.leave, 0);
        // Leaving closes the screen, and the member's chat list then drops to zero.
        Backend.await(bob::isFinishing);
        assertEquals(0, chats().size());
    }

    /**
     * The image reaches the first user's open screen by polling, and it must still be included in
     * the viewer's list: the viewer opens at position 0 with one image.
     */
    @Test
    public void imageThatArrivesOnAnOpenChatOpensInTheViewer() throws Exception {
        twoUsersInChat("late-image.example");
        MessangerActivity ann = open();
        Backend.await(() -> count(ann) == 0);
        AccountSession.signIn("b@late-image.example", "pw", b);
        MessangerActivity bob = open();
        Backend.await(() -> count(bob) == 0);
        pick(bob, R.id.attachimage, image());
        Backend.await(() -> count(ann) == 1);
        row(ann, R.id.messages, 0).findViewById(R.id.image).performClick();
        Intent viewer = shadowOf(ann).getNextStartedActivity();
        assertEquals(0, viewer.getIntExtra("pos", -1));
        assertEquals(1, viewer.getStringArrayListExtra("list").size());
    }
}
