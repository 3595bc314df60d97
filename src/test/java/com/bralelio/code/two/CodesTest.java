/*
 * Robolectric tests of publishing and browsing code snippets. A logged-in user writes code in the
 * editor screen, publishes it with a name and description through the bottom dialog, and
 * Backend.call then accepts it as a moderator would. The list screen is checked through tag
 * filters, search, copying, favourites and the author's own list. The helpers open screens with
 * intent extras, press toolbar items, fill dialog fields in view order, and bind list rows by
 * hand.
 */
package com.bralelio.code.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bralelio.code.two.activities.CodeActivity;
import com.bralelio.code.two.activities.FavouritesActivity;
import com.bralelio.code.two.activities.ViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class CodesTest {

    /**
     * NAME and CODE contain "Network", the word the tag filter and the search are checked against.
     */
    static final String NAME = "Ping the Network";
    static final String CODE = "int ping = 1; // Network";

    static Activity open(Class<? extends Activity> screen, int type, String uid) {
        // The title "t" is a fixed filler; only type and uid change between screens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type", type).putExtra("title", "t").putExtra("uid", uid);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps a toolbar action (id 0: the first item). */
    static void menu(Activity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Android resource ids are never 0, so 0 can safely mean "the first menu item".
        toolbar.getMenu().performIdentifierAction(id == 0 ? toolbar.getMenu().getItem(0).getItemId() : id, 0);
    }

    /** Accepts the pending code or moreblock of that name, as a moderator would. */
    static void accept(String kind, String name) {
        // If no pending item of that kind has the name, the test fails; only the first match is
        // accepted.
        for (Object item : (List<?>) Backend.call("CodesApi", "pending", kind)) {
            if (name.equals(((Map<?, ?>) item).get("name"))) {
                Backend.call("CodesApi", "decide", kind, ((Map<?, ?>) item).get("id"), true);
                return;
            }
        }
        fail("not pending: " + name);
    }

    /** Fills the open bottom dialog's fields and presses OK. */
    static void answer(String... texts) {
        // Idling runs any pending show, so the latest dialog is the one just opened.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> fields = new ArrayList<>();
        // Fields are collected depth-first in layout order, so texts[0] fills the first EditText.
        // Passing more texts than there are fields throws.
        collect(dialog.getWindow().getDecorView(), fields);
        for (int i = 0; i < texts.length; i++) {
            ((EditText) fields.get(i)).setText(texts[i]);
        }
        dialog.findViewById(R.id.buttonok).performClick();
    }

    private static void collect(View view, ArrayList<View> out) {
        if (view instanceof EditText) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The code list's rows, bound one by one (a bound row's click opens the code). */
    static ArrayList<View> rows(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        ArrayList<View> rows = new ArrayList<>();
        // A list with no adapter yet yields no rows, which callers treat as "not listed".
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            // Each position gets a fresh holder that is never attached. Binding still sets its
            // texts and its click listener.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /** The row titled name, or null. */
    static View row(Activity activity, int id, String name) {
        for (View row : rows(activity, id)) {
            // The titles must match exactly, case included; the first match wins.
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(name)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Publishing closes the editor. The code stays unlisted until it is accepted. Then it is
     * hidden by the Views tag, shown by the Network tag, found by a lowercase search, copied
     * verbatim, favourited and unfavourited, and listed once on the author's own list.
     */
    @Test
    public void publishedCodeIsListedAfterAcceptanceFilteredCopiedAndKept() {
        String uid = AccountSession.logIn("publish@codes", "pw", "publish@codes");
        Activity editor = open(ViewActivity.class, ViewActivity.TYPE_CODEEDIT, null);
        ViewActivity.CodeEdit.syntaxHighlightEditor.setText(CODE);
        menu(editor, 0);
        answer(NAME, "Checks a host");
        Backend.await(editor::isFinishing);

        // Waiting for a moderator: not listed.
        Activity codes = open(ViewActivity.class, ViewActivity.TYPE_CODES, null);
        Backend.await(() -> ((RecyclerView) codes.findViewById(R.id.codes)).getAdapter() != null);
        assertNull(row(codes, R.id.codes, NAME));

        accept("code", NAME);
        Activity list = open(ViewActivity.class, ViewActivity.TYPE_CODES, null);
        Backend.await(() -> row(list, R.id.codes, NAME) != null);

        GridView tags = list.findViewById(R.id.tags);
        tags.getAdapter().getView(1, null, tags).performClick(); // "Views" (0 is "All")
        Backend.await(() -> row(list, R.id.codes, NAME) == null);
        tags.getAdapter().getView(2, null, tags).performClick(); // "Network"
        Backend.await(() -> row(list, R.id.codes, NAME) != null);

        EditText search = (EditText) ((ViewGroup) ViewActivity.searchView.getChildAt(0)).getChildAt(0);
        search.setText("nothing like it");
        Backend.await(() -> row(list, R.id.codes, NAME) == null);
        // The lowercase query still finds "Ping the Network", so the search ignores case.
        search.setText("ping the");
        Backend.await(() -> row(list, R.id.codes, NAME) != null);

        row(list, R.id.codes, NAME).performClick();
        Activity code = Robolectric.buildActivity(CodeActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        menu(code, R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) code.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(CODE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        menu(code, R.id.favourite);
        assertNotNull(row(Robolectric.buildActivity(FavouritesActivity.class).setup().get(), R.id.codes, NAME));
        // A second tap on favourite removes the code again.
        menu(code, R.id.favourite);
        assertNull(row(Robolectric.buildActivity(FavouritesActivity.class).setup().get(), R.id.codes, NAME));

        // The author's own list, from the profile.
        Activity own = open(ViewActivity.class, ViewActivity.TYPE_USERCODES, uid);
        // The author's own list uses R.id.list and is keyed by the uid from logIn.
        Backend.await(() -> rows(own, R.id.list).size() == 1);
    }

    @Test
    public void allEmptyCodeIsRefused() {
        // The editor text is never set, so the code is empty as well as the name and description.
        AccountSession.logIn("empty@codes", "pw", "empty@codes");
        Activity editor = open(ViewActivity.class, ViewActivity.TYPE_CODEEDIT, null);
        menu(editor, 0);
        // A name of one space and an empty description are refused with the toast, and the editor
        // stays open.
        answer(" ", "");
        assertEquals(editor.getString(R.string.cannotbeempty), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }
}
