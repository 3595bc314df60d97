/*
 * Checks the moreblock features in Robolectric: adding an encoded block to the local collection
 * file that MoreblocksManager reads, publishing a block from the More tab, finding it by owner and
 * by search, opening it, copying it back into the collection, toggling it as a favourite, and
 * keeping same-named uploads apart. The helpers tap and named let the tests drive lists by visible
 * text instead of by fixed positions.
 */
package com.bralelio.code.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bralelio.code.two.activities.FavouritesActivity;
import com.bralelio.code.two.activities.MoreblockActivity;
import com.bralelio.code.two.activities.ViewActivity;
import com.bralelio.code.two.fragments.MoreFragment;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.MoreblocksManager;
import com.bralelio.code.two.utils.FileUtil;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class MoreblocksTest {

    /**
     * One collection entry as it is stored, with data, reserved1 and name; the second test expects
     * the opened block to show this exact string, so the upload must carry the whole entry
     * unchanged.
     */
    static final String BLOCK = "{\"data\":\"[]\",\"reserved1\":\"ping(host)\",\"name\":\"pingBlock\"}";

    /** Taps the row showing text in a laid-out list. */
    static void tap(View root, String text) {
        // Pending main-looper work runs first, so views posted by a dialog or fragment that was
        // just shown exist before the search.
        ShadowLooper.idleMainLooper();
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches by case-insensitive containment, so a longer label holding
        // the text also counts; the first hit in tree order wins, and no hit makes get(0) throw.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        // The hit is usually a text view inside a row, so the loop climbs parents until it reaches
        // the view that owns the click listener; if no ancestor has one, the climb runs past the
        // root and fails.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    static int named(ListView list, String name) {
        // The adapter is read again on each pass and a null adapter ends the loop, so a list that
        // has not loaded yet gives -1 instead of throwing; callers poll this inside Backend.await.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Items are compared with equals, so the adapter must return the shown names
            // themselves.
            if (list.getAdapter().getItem(i).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void moreblockWhoseJsonStartsWithTheNameIsAddedReadably() {
        // moreblockspath is static, set in the first test run; each test has its own storage folder.
        MoreblocksManager.moreblockspath = FileUtil.getExternalStorageDir().concat("/.sketchware/collection/more_block/list");
        FileUtil.writeFile(MoreblocksManager.moreblockspath, BLOCK);
        MoreblocksManager manager = new MoreblocksManager(null);
        // The new entry is Base64 text of JSON whose first key is name; add returns true and
        // appends it after the entry already in the file, which gives size 2 with "n" at index 1.
        assertTrue(manager.add(android.util.Base64.encodeToString("{\"name\":\"n\",\"reserved1\":\"\",\"data\":\"[]\"}".getBytes(), 0)));
        assertEquals(2, manager.getList().size());
        assertEquals("n", manager.getList().get(1).get("name"));
    }

    @Test
    public void uploadedMoreblockIsOpenedAddedToTheBuilderAndKept() {
        String uid = AccountSession.logIn("upload@moreblocks", "pw", "upload@moreblocks");
        // Two entries, one per line; the chooser below picks index 1, which is BLOCK.
        FileUtil.writeFile(MoreblocksManager.moreblockspath, "{\"data\":\"[]\",\"reserved1\":\"\",\"name\":\"other\"}\n" + BLOCK);
        // More → Publish → Moreblock, as on the More tab.
        AppCompatActivity host = (AppCompatActivity) CodesTest.open(ViewActivity.class, -1, null);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.frame, new MoreFragment()).commitNow();
        tap(host.findViewById(R.id.frame), host.getString(R.string.publish));
        // Publish opens a dialog, and its decor view is searched for the Moreblock option.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), host.getString(R.string.moreblock));
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the choice list is the second collection entry, and the positive button
        // confirms it; CodesTest.answer then fills in the name and description prompts.
        choose.getListView().performItemClick(null, 1, 1);
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CodesTest.answer("Ping block", "Pings a host");
        Backend.await(() -> host.getString(R.string.uploaded).equals(ShadowToast.getTextOfLatestToast()));

        // After CodesTest.accept, the owner's list shows the block at index 0 as their only one.
        CodesTest.accept("moreblock", "Ping block");
        ListView own = CodesTest.open(ViewActivity.class, ViewActivity.TYPE_USERMOREBLOCKS, uid).findViewById(R.id.list);
        Backend.await(() -> named(own, "Ping block") == 0);
        Activity lists = CodesTest.open(ViewActivity.class, ViewActivity.TYPE_LISTS, null);
        ListView list = lists.findViewById(R.id.list);
        Backend.await(() -> named(list, "Ping block") >= 0);
        // The search field is the first child of the first child of ViewActivity.searchView, so
        // this cast depends on that layout.
        EditText search = (EditText) ((ViewGroup) ViewActivity.searchView.getChildAt(0)).getChildAt(0);
        search.setText("nothing like it");
        // Text that matches nothing empties the list, while "ping blo" matches "Ping block"
        // regardless of case and leaves exactly one row.
        Backend.await(() -> list.getAdapter().getCount() == 0);
        search.setText("ping blo");
        Backend.await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(lists).getNextStartedActivity();
        // The intent from the tap is replayed into a real MoreblockActivity, which must show the
        // stored entry verbatim.
        Activity moreblock = Robolectric.buildActivity(MoreblockActivity.class, open).setup().get();
        assertEquals(BLOCK, ((TextView) moreblock.findViewById(R.id.block)).getText().toString());

        // The add menu item appends the block to the local collection: two entries before, three
        // after, with the new entry's reserved1 intact.
        CodesTest.menu(moreblock, R.id.add);
        ArrayList<java.util.HashMap<String, Object>> collection = new MoreblocksManager(moreblock).getList();
        assertEquals(3, collection.size());
        assertEquals("ping(host)", collection.get(2).get("reserved1"));

        // The favourite item toggles: the first call keeps the block and the second one below
        // removes it. Opening it from favourites must give the same block_data and owner extras as
        // opening it from the list.
        CodesTest.menu(moreblock, R.id.favourite);
        Activity favourites = Robolectric.buildActivity(FavouritesActivity.class).setup().get();
        ListView kept = favourites.findViewById(R.id.moreblocks);
        kept.performItemClick(null, named(kept, "Ping block"), 0);
        Intent again = shadowOf(favourites).getNextStartedActivity();
        assertEquals(open.getStringExtra("block_data"), again.getStringExtra("block_data"));
        assertEquals(open.getStringExtra("owner"), again.getStringExtra("owner"));
        CodesTest.menu(moreblock, R.id.favourite);
        // A fresh FavouritesActivity reloads the favourites, so the row is gone after the second
        // toggle.
        assertTrue(named(Robolectric.buildActivity(FavouritesActivity.class).setup().get().findViewById(R.id.moreblocks), "Ping block") < 0);
    }

    @Test
    public void sameNamedMoreblocksEachOpenTheirOwnBlock() {
        String uid = AccountSession.logIn("twins@moreblocks", "pw", "twins");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        for (String data : new String[] {"[\"older\"]", "[\"newer\"]"}) {
            // The flag is an array so the anonymous listener can set it; each upload is awaited
            // and accepted before the next one starts.
            boolean[] sent = {false};
            new MoreblocksManager(host).uploadMoreblock("Twin", "", data, new Interfaces.UploadListener() {
                public void onUploaded() {
                    sent[0] = true;
                }

                public void onError(double code, String message) {
                }
            });
            Backend.await(() -> sent[0]);
            CodesTest.accept("moreblock", "Twin");
        }
        Activity own = CodesTest.open(ViewActivity.class, ViewActivity.TYPE_USERMOREBLOCKS, uid);
        ListView list = own.findViewById(R.id.list);
        // Both uploads share the name Twin, so the list must show two rows rather than merging
        // them.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Rows 1 and 0 must open different block_data, so each row keeps its own block even when
        // the names are equal.
        list.performItemClick(null, 1, 1);
        String second = shadowOf(own).getNextStartedActivity().getStringExtra("block_data");
        list.performItemClick(null, 0, 0);
        assertNotEquals(second, shadowOf(own).getNextStartedActivity().getStringExtra("block_data"));

        Activity lists = CodesTest.open(ViewActivity.class, ViewActivity.TYPE_LISTS, null);
        ListView all = lists.findViewById(R.id.list);
        Backend.await(() -> all.getAdapter() != null);
        ((EditText) ((ViewGroup) ViewActivity.searchView.getChildAt(0)).getChildAt(0)).setText("twin");
        // Lowercase "twin" finds both rows, and the all-lists view must also keep their data
        // apart.
        Backend.await(() -> all.getAdapter().getCount() == 2);
        all.performItemClick(null, 1, 1);
        second = shadowOf(lists).getNextStartedActivity().getStringExtra("block_data");
        all.performItemClick(null, 0, 0);
        assertNotEquals(second, shadowOf(lists).getNextStartedActivity().getStringExtra("block_data"));
    }
}
