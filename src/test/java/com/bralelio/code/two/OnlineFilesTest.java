/*
 * Checks the list of a user's uploaded files. Files sent through UploadManager.Uploader.uploadFile
 * appear in OnlineFilesManageActivity with a count and total size, and one is deleted through its
 * long-press menu. A wrong password gets an error code, and deleting another user's file is
 * refused with a message. The static helpers lay out a RecyclerView so its rows exist, read a
 * row's text, and create and upload small files.
 */
package com.bralelio.code.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralelio.code.two.activities.OnlineFilesManageActivity;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.OnlineFilesManager;
import com.bralelio.code.two.managers.UploadManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Backend;

/** J26 "Your uploaded files" against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class OnlineFilesTest {


    static void layout(View view) {
        // Measuring and laying out at an exact 2000 by 2000 pixels gives the RecyclerView room to
        // create holders; without a layout pass, findViewHolderForAdapterPosition returns null.
        int spec = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 2000, 2000);
    }

    static View row(Activity activity, int list, int position) {
        RecyclerView view = activity.findViewById(list);
        layout(view);
        // A position that did not fit into the 2000-pixel layout has no holder, and the call
        // throws here.
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static HashMap<String, Object> upload(String email, String password, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The content is "data of " plus the name, so "a.txt" and "b.zip" each give 13 bytes.
        Files.write(file.toPath(), ("data of " + name).getBytes());
        return UploadManager.Uploader.uploadFile(file.getPath(), email, password);
    }

    @Test
    public void uploadedFilesAreListedAndOneIsDeleted() throws Exception {
        AccountSession.logIn("files@j26.example", "pw", "Filer");
        upload("files@j26.example", "pw", "a.txt");
        upload("files@j26.example", "pw", "b.zip");

        OnlineFilesManageActivity activity = Robolectric.buildActivity(OnlineFilesManageActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.files);
        TextView info = activity.findViewById(R.id.info);
        Backend.await(() -> list.getAdapter() != null && info.getText().length() > 0);
        assertEquals(2, list.getAdapter().getItemCount());
        // Two files of 13 bytes each give the 26 B in the summary line.
        assertEquals("Files: 2, total size: 26 B", info.getText().toString());

        // The long-press is consumed, so it does not also open the file.
        assertTrue(row(activity, R.id.files, 0).performLongClick());
        // The long-press shows a menu dialog, which is laid out so findViewsWithText can see its
        // items; the click goes to the parent of the Delete label.
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        layout(menu);
        ArrayList<View> delete = new ArrayList<>();
        menu.findViewsWithText(delete, "Delete", View.FIND_VIEWS_WITH_TEXT);
        ((View) delete.get(0).getParent()).performClick();
        Backend.await(() -> list.getAdapter().getItemCount() == 1);
        // After row 0 (a.txt) is deleted, the only row left is b.zip.
        assertEquals("b.zip", text(row(activity, R.id.files, 0), R.id.name));
    }

    @Test
    public void wrongPasswordAndOthersFilesAreRefused() throws Exception {
        Backend.addUser("owner@j26.example", "pw", "Owner");
        // With the wrong password, the result map's code is the double 1.0.
        assertEquals(1.0, upload("owner@j26.example", "bad", "c.txt").get("code"));
        String url = upload("owner@j26.example", "pw", "c.txt").get("url").toString();

        AccountSession.logIn("other@j26.example", "pw", "Other");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String id = url.split("/")[4];
        // Holds the first outcome, set to "deleted" on success, so the await below ends either way
        // and the assert tells the two cases apart.
        String[] error = new String[1];
        new OnlineFilesManager(activity).deleteFile(id, new Interfaces.DeleteInterface() {
            @Override
            public void onDeleted() {
                error[0] = "deleted";
            }

            @Override
            public void onError(String message) {
                error[0] = message;
            }
        });
        Backend.await(() -> error[0] != null);
        assertEquals("This is not your file", error[0]);
    }
}
