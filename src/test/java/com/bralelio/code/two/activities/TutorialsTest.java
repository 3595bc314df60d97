/*
 * Tests the tutorial flow against Backend. An author builds a draft in TutorialAddActivity and
 * publishes it. The pending entry is then approved through Backend.call, and TutorialsActivity and
 * TutorialActivity list and show it. Other tests cover blank or cancelled publishing, a failed
 * image upload, retries for an unreachable tutorial and the dp height of a webview block.
 * openEditor seeds account and draft preferences before the editor opens. addItem, pressAdd and
 * publish drive its dialogs, and position scrolls the list row by row to find a title.
 */
package com.bralelio.code.two.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.bralelio.code.two.R;
import com.bralelio.code.two.adapters.TutorialAdapter;
import com.bralelio.code.two.managers.MoreblocksManager;
import com.bralelio.code.two.managers.TutorialManager;
import com.bralelio.code.two.utils.FileUtil;
import com.android.internal.view.menu.MenuItemImpl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class TutorialsTest {

    @Test
    public void writePublishAcceptReadAndAddMoreblock() {
        // The builder's collection; add() writes to the current storage dir, while the static
        // moreblockspath that getList() reads keeps the dir of the first test in this JVM.
        String block = "{\"data\":\"d1\",\"reserved1\":\"r1\",\"name\":\"blockA\"}";
        String collection = FileUtil.getExternalStorageDir() + "/.sketchware/collection/more_block/list";
        FileUtil.writeFile(MoreblocksManager.moreblockspath, block);
        FileUtil.writeFile(collection, block);
        // An image in the app cache, later returned to the editor as a file Uri from the picker.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        FileUtil.writeFile(image.getPath(), "png");
        TutorialAddActivity add = openEditor("flow", "[]");

        // A type 1 item is added and removed again at once, which must leave the saved draft as an
        // empty array.
        addItem(add, 1, "oops");
        // Idling lets the list create its first row before its remove button is used.
        shadowOf(add.getMainLooper()).idle();
        ((ListView) add.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.remove).performClick();
        assertEquals("[]", TutorialAddActivity.sharedPreferences.getString("json", ""));
        addItem(add, 0, "Hello");
        addItem(add, 1, "Some text");
        // Type 2 takes no typed value; it starts a picker, whose Intent is answered with the
        // image's Uri.
        Intent pick = addItem(add, 2, null);
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        pressAdd();
        // Type 3 opens a further AlertDialog; its positive button fills the item dialog, which
        // pressAdd then confirms.
        addItem(add, 3, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pressAdd();
        addItem(add, 4, "https://example.org");
        // Five items remain, one for each of types 0 to 4, after the first one was removed.
        assertEquals(5, ListviewAdapter2._data.size());

        publish(add, "Flow tutorial", "", true);
        Backend.await(() -> "Uploaded".equals(ShadowToast.getTextOfLatestToast()));
        // Publishing uploads the local image, so item 2, the image, now holds a url under the
        // backend's files path.
        assertTrue(ListviewAdapter2._data.get(2).get("value").toString().startsWith("https://api.example/files/"));

        // Pending: not listed
        assertEquals(-1, position(openList(), "Flow tutorial"));
        String id = null;
        // Finds the id of the just-published tutorial in the pending queue; if titles repeat, the
        // last match wins.
        for (Map<String, Object> item : pending()) {
            if (item.get("title").equals("Flow tutorial")) {
                id = (String) item.get("id");
            }
        }
        // Approves the tutorial through Backend so it can appear in the public list.
        Backend.call("TutorialsApi", "decide", "tutorial", id, true);

        TutorialsActivity list = openList();
        int pos = position(list, "Flow tutorial");
        list.list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        // The row tap starts TutorialActivity; the recorded Intent is used to build it.
        TutorialActivity read = Robolectric.buildActivity(TutorialActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Backend.await(() -> read.adapter != null && read.list.getAdapter() != null);
        assertEquals(5, read.adapter.getItemCount());
        // Row 3 is the moreblock item; scrolling to it makes the RecyclerView bind it so its add
        // button can be tapped.
        read.list.scrollToPosition(3);
        Backend.await(() -> read.list.findViewHolderForAdapterPosition(3) != null);
        read.list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.addmoreblock).performClick();
        assertEquals(block + "\n" + block, FileUtil.readFile(collection));
        assertEquals("Added to the builder", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A name that is only a space is rejected with a toast, and cancel closes the dialog without
     * publishing. Only the third attempt may reach the pending queue.
     */
    @Test
    public void blankNameAndIconOrCancelPublishNothing() {
        TutorialAddActivity add = openEditor("rules", "[{\"type\":\"text\",\"value\":\"x\"}]");

        publish(add, " ", "", true);
        assertEquals("Cannot be empty", ShadowToast.getTextOfLatestToast());
        publish(add, "Cancelled tutorial", "", false);
        publish(add, "Rules tutorial", "", true);
        Backend.await(() -> "Uploaded".equals(ShadowToast.getTextOfLatestToast()));

        List<String> titles = new ArrayList<>();
        for (Map<String, Object> item : pending()) {
            titles.add((String) item.get("title"));
        }
        assertTrue(titles.contains("Rules tutorial"));
        assertFalse(titles.contains("Cancelled tutorial"));
        assertFalse(titles.contains(" "));
    }

    @Test
    public void unreachableTutorialRetriesEveryThreeSecondsUntilClosed() {
        // Nothing is expected to answer at port 1 on localhost, so each load of this url fails.
        TutorialActivity read = Robolectric.buildActivity(TutorialActivity.class, new Intent().putExtra("ver", "0")
                .putExtra("url", "https://127.0.0.1:1/tutorial")).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        Backend.await(() -> !loading.isShowing());
        // Once the loading dialog is hidden, three seconds on the main looper must show at least
        // one more dialog, the next attempt.
        int shown = ShadowDialog.getShownDialogs().size();
        shadowOf(read.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ShadowDialog.getShownDialogs().size() > shown);
        // After finish, the next three seconds must show no new dialog, so retries stop with the
        // screen.
        read.finish();
        Backend.await(() -> !loading.isShowing());
        shown = ShadowDialog.getShownDialogs().size();
        shadowOf(read.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void failedImageUploadPublishesNothing() {
        // The draft's only item is an image at a path that does not exist, so its upload fails.
        TutorialAddActivity add = openEditor("broken", "[{\"type\":\"image\",\"value\":\"/no/such.png\"}]");
        publish(add, "Broken tutorial", "", true);
        Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        // On failure the item keeps its local path instead of being given a url.
        assertEquals("/no/such.png", ListviewAdapter2._data.get(0).get("value"));
        for (Map<String, Object> item : pending()) {
            assertFalse(item.get("title").equals("Broken tutorial"));
        }
    }

    private static TutorialAddActivity openEditor(String name, String draft) {
        String email = name + "@tutorials.test";
        String uid = Backend.addUser(email, "pw", name);
        Context app = RuntimeEnvironment.getApplication();
        // The uid is stored too; commit writes synchronously, so the editor reads these values and
        // the draft under tutorialsmaker's json key when it starts.
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("email", email)
                .putString("password", "pw").putBoolean("newver", true).putString("uid", uid).commit();
        app.getSharedPreferences("tutorialsmaker", Context.MODE_PRIVATE).edit().putString("json", draft).commit();
        TutorialAddActivity add = Robolectric.buildActivity(TutorialAddActivity.class).setup().get();
        Backend.await(() -> ((ListView) add.findViewById(R.id.list)).getAdapter() != null);
        return add;
    }

    /** Opens the FAB's dialog, picks the type; with a value, types it and adds. Returns a started picker. */
    private static Intent addItem(TutorialAddActivity add, int type, String value) {
        add.findViewById(R.id.floatingActionButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.typeofobject)).setSelection(type);
        shadowOf(add.getMainLooper()).idle();
        if (value != null) {
            ((EditText) dialog.findViewById(R.id.value)).setText(value);
            dialog.findViewById(R.id.button2).performClick();
        }
        // Returns the next activity the editor started, or null if none, so callers can answer a
        // picker.
        return shadowOf(add).getNextStartedActivity();
    }

    private static void pressAdd() {
        // After the picker or the moreblock dialog has filled the item dialog's field
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Clicks button2 in every dialog that is still showing and has one; this confirms the item
        // dialog after a picker or moreblock dialog filled its field.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View button = dialog.findViewById(R.id.button2);
            if (button != null && dialog.isShowing()) {
                button.performClick();
            }
        }
    }

    private static void publish(TutorialAddActivity add, String name, String icon, boolean ok) {
        add.findViewById(R.id.more_button).performClick();
        ((MenuItemImpl) ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(1)).invoke();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(add.getMainLooper()).idle();
        List<EditText> inputs = new ArrayList<>();
        // The first two EditTexts in view tree order are taken as the name and icon fields.
        collect(dialog.getWindow().getDecorView(), inputs);
        inputs.get(0).setText(name);
        inputs.get(1).setText(icon);
        // The ok and cancel ids come from the appbottomdialog library's R class, not the app's.
        dialog.findViewById(ok ? net.jalvarex.app.appbottomdialog.R.id.buttonok : net.jalvarex.app.appbottomdialog.R.id.buttoncancel).performClick();
        shadowOf(add.getMainLooper()).idle();
    }

    private static void collect(View view, List<EditText> inputs) {
        if (view instanceof EditText) {
            inputs.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), inputs);
            }
        }
    }

    private static TutorialsActivity openList() {
        TutorialsActivity list = Robolectric.buildActivity(TutorialsActivity.class).setup().get();
        Backend.await(() -> list.list.getAdapter() != null);
        return list;
    }

    private static int position(TutorialsActivity list, String title) {
        for (int i = 0; i < list.adapter.getItemCount(); i++) {
            // RecyclerView binds only rows near the viewport, so each position is scrolled to and
            // the looper idled before its holder is read.
            list.list.scrollToPosition(i);
            shadowOf(list.getMainLooper()).idle();
            View row = list.list.findViewHolderForAdapterPosition(i).itemView;
            if (((android.widget.TextView) row.findViewById(R.id.title)).getText().toString().equals(title)) {
                return i;
            }
        }
        // -1 when no row has that exact title, which is how a pending tutorial is shown to be
        // unlisted.
        return -1;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> pending() {
        // Returns the backend's pending tutorial entries, each a map with at least title and id.
        return (List<Map<String, Object>>) Backend.call("TutorialsApi", "pending", "tutorial");
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void webviewBlockHeightIsInDp() {
        // xhdpi has a density of 2, so the block's "150dp" height should come out as 150 × 2 = 300
        // pixels.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, Object> block = new HashMap<>();
        block.put("type", TutorialManager.Types.WEBVIEW);
        block.put("value", "about:blank");
        block.put("height", "150dp");
        TutorialAdapter adapter = new TutorialAdapter(new ArrayList<>(List.of(block)), activity);
        // The holder is created and bound directly with a FrameLayout parent, so no RecyclerView
        // is needed to read the webview's layout height.
        TutorialAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(300, holder.itemView.findViewById(R.id.webview).getLayoutParams().height);
    }
}
