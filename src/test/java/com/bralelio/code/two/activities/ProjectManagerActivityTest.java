/*
 * Exercises the project manager screen on builder projects that the tests write straight into the
 * builder's folders. Each project has an encoded list file under mysc/list/<id>/project, a data
 * file under data/<id> and an icon under resources/icons/<id>. UI tests cover listing, zip export,
 * optimizing, deleting, saving on the cloud and importing back. Direct calls on ProjectManager,
 * ProjectsManager and ProjectsAnalysator check encryption round trips, resource deletion, problem
 * detection and file handle leaks. The static helpers drive the UI by visible text: find() walks
 * the view tree, row() climbs to a list row, menu() taps a row and then a menu entry, and ok()
 * confirms the latest dialog.
 */
package com.bralelio.code.two.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralelio.code.two.AccountSession;
import com.bralelio.code.two.R;
import com.bralelio.code.two.managers.JsonManager;
import com.bralelio.code.two.utils.FileUtil;
import com.brilevel.sketchwaremanager.projectmanager.ProjectManager;
import com.brilevel.sketchwaremanager.projectmanager.ProjectsAnalysator;
import com.brilevel.sketchwaremanager.projectmanager.ProjectsManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Backend;

/** Project manager (More → Project manager) on builder projects the tests write. */
@RunWith(RobolectricTestRunner.class)
public class ProjectManagerActivityTest {

    /**
     * Builder root path, read again before each test; the helpers append "mysc/", "data/" and
     * "resources/" to it directly, so it is used as ending in a separator.
     */
    static String SW;

    @Before
    public void emptyBuilderFolder() {
        // The app's builder paths are fixed when its classes load; each test starts them empty.
        SW = ProjectManager.sketchwarePath;
        FileUtil.deleteFile(SW);
    }

    @Test
    public void localProjectsAreListedExportedOptimizedAndDeleted() throws Exception {
        login("pmlocal");
        writeProject(601, "Alpha");
        writeProject(602, "Beta");
        // Folder 603 gets a plain-text list file instead of an encoded one, so only 601 and 602
        // should appear as rows.
        new File(SW + "mysc/list/603").mkdirs();
        write(SW + "mysc/list/603/project", "not encrypted"); // skipped by the list
        // A file inside Beta's mysc folder lets the later Optimize step be checked by that folder
        // disappearing.
        write(SW + "mysc/602/bin/app.apk", "apk");
        ProjectManagerActivity a = open();
        RecyclerView list = a.findViewById(R.id.projects);
        await(list, 2);
        // The subtitle shows the package name taken from the list file, built by writeProject as
        // com.test. plus the lowercased name.
        assertEquals("com.test.alpha", text(row(list, "Alpha"), R.id.subtitle));

        // Each export is a zip named by project id in sketchcode/export under external storage.
        String export = FileUtil.getExternalStorageDir() + "/sketchcode/export/";
        menu(row(list, "Alpha"), "Export");
        shown(a, "Successful: " + export + "601.zip");
        menu(row(list, "Beta"), "Export");
        File zip = new File(export + "602.zip");
        shown(a, "Successful: " + zip);
        // Entry names in the exported zip start with a slash, so lookups use the full "/data/..."
        // names.
        try (ZipFile z = new ZipFile(zip)) {
            HashMap<String, Object> info = JsonManager.toHashMap(read(z, "/data/info.scinfo"));
            assertEquals(602.0, info.get("project_id"));
            assertEquals("com.test.beta", info.get("project_package"));
            assertEquals("Beta", read(z, "/data/project/data/Beta.txt"));
            assertNotNull(z.getEntry("/data/project/resources/icons/icon.png"));
            assertNotNull(z.getEntry("/data/project/project"));
            // the staging folder is emptied between exports: Alpha's files stay out of Beta's zip
            assertNull(z.getEntry("/data/project/data/Alpha.txt"));
        }

        // Optimizing Beta is expected to remove its mysc folder and keep its data folder.
        menu(row(list, "Beta"), "Optimize project");
        ok();
        assertFalse(new File(SW + "mysc/602").exists());
        assertTrue(new File(SW + "data/602").exists());

        // Deleting Alpha must drop its row and remove its list entry, data folder and icon folder.
        menu(row(list, "Alpha"), "Delete");
        ok();
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(new File(SW + "mysc/list/601").exists());
        assertFalse(new File(SW + "data/601").exists());
        assertFalse(new File(SW + "resources/icons/601").exists());
    }

    /**
     * Uploads Alpha as one account and checks that a second account sees an empty cloud list. Back
     * as the owner, it exports the key, imports a local copy and deletes the cloud copy.
     */
    @Test
    public void projectSavedOnCloudIsListedOnlyToItsOwnerImportedBackAndDeleted() throws Exception {
        login("pmcloud");
        writeProject(601, "Alpha");
        ProjectManagerActivity a = open();
        RecyclerView local = a.findViewById(R.id.projects);
        await(local, 1);
        menu(row(local, "Alpha"), "Save on cloud");
        ok();
        shown(a, "Uploaded");

        login("pmother");
        // A different account must see no cloud rows, even though Alpha was just uploaded.
        await(open().findViewById(R.id.list), 0);

        login("pmcloud");
        a = open();
        local = a.findViewById(R.id.projects);
        RecyclerView cloud = a.findViewById(R.id.list);
        await(cloud, 1);
        // Cloud rows show the package name followed by the original project id in parentheses.
        assertEquals("com.test.alpha(601)", text(row(cloud, "Alpha"), R.id.subtitle));

        menu(row(cloud, "Alpha"), "Export key");
        HashMap<String, Object> key = JsonManager.toHashMap(new String(Files.readAllBytes(
                new File(FileUtil.getExternalStorageDir() + "/sketchcode/export/keys/601.sckey").toPath()), StandardCharsets.UTF_8));
        // The exported key file holds an eight-character key and a url under the backend's files
        // path.
        assertEquals(8, key.get("key").toString().length());
        assertTrue(key.get("url").toString().startsWith("https://api.example/files/"));

        menu(row(cloud, "Alpha"), "Import");
        // The import becomes a second local project; with 601 taken it gets id 602 here, and its
        // list file and data keep Alpha's name and contents.
        await(local, 2);
        HashMap<String, Object> copy = JsonManager.toHashMap(ProjectsManager.Decryptor.decryptListFile(SW + "mysc/list/602/project"));
        assertEquals("602", copy.get("sc_id"));
        assertEquals("Alpha", copy.get("my_app_name"));
        assertEquals("Alpha", new String(Files.readAllBytes(new File(SW + "data/602/Alpha.txt").toPath()), StandardCharsets.UTF_8));

        menu(row(cloud, "Alpha"), "Delete from cloud");
        ok();
        await(cloud, 0);
    }

    /**
     * Encrypts a small file with an eight-character password and a fresh iv, then decrypts with
     * the iv passed as Base64 text; the original bytes must come back unchanged.
     */
    @Test
    public void decryptGivesBackExactlyTheEncryptedBytes() throws Exception {
        write(SW + "p.zip", "zip bytes");
        byte[] iv = ProjectManager.generateIv();
        byte[] sealed = ProjectManager.encrypt(SW + "p.zip", SW + "p.enc", "abcdefgh", iv).encrypted;
        assertEquals("zip bytes", new String(ProjectManager.decrypt("abcdefgh", Base64.encodeToString(iv, Base64.DEFAULT), sealed), StandardCharsets.UTF_8));
    }

    @Test
    public void deleteRemovesTheProjectsResources() throws Exception {
        writeProject(601, "Alpha");
        ProjectManager.deleteProject("601");
        assertFalse(new File(SW + "resources/icons/601").exists());
    }

    @Test
    public void projectFolderWithoutItsListFileIsAProblem() {
        // A project folder with no list file in it is reported as a problem at the path where that
        // list file should be.
        new File(SW + "mysc/list/604").mkdirs();
        assertEquals(SW + "mysc/list/604/project", new ProjectsAnalysator().getProblems().get(0).atPath);
    }

    @Test
    public void listingProjectsClosesTheirFiles() throws Exception {
        writeProject(601, "Alpha");
        // Counts this process's open descriptors via /proc/self/fd. Leaking one file per listing
        // would add about 100 over the loop, so fewer than 50 extra is required.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 100; i++) {
            ProjectsManager.getListProjects();
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 50);
    }

    @Test
    public void failingCloudListIsAskedAgainOnlyAfterAPause() {
        String path = "/api/sketchcode/projects/private/list.php";
        // Taking the hit count before opening lets the check count only the requests this screen
        // makes.
        int before = Backend.hits(path);
        // This account is never added to Backend, so the private list request is expected to fail.
        AccountSession.signIn("nobody@projects.test", "pw", "");
        open();
        Backend.assertAskedAgainOnlyAfterAPause(path, before);
    }

    static void login(String name) {
        String email = name + "@projects.test";
        try {
            Backend.addUser(email, "pw", name);
        } catch (IllegalArgumentException taken) {
            // seeded by an earlier step of the same test
        }
        Context c = org.robolectric.RuntimeEnvironment.getApplication();
        // Clearing first stops values from an earlier login lingering; commit writes
        // synchronously, so the screen opened next sees the new account.
        c.getSharedPreferences("account", Context.MODE_PRIVATE).edit().clear().putString("email", email)
                .putString("password", "pw").putBoolean("newver", true).commit();
    }

    static void writeProject(int id, String name) throws Exception {
        new File(SW + "mysc/list/" + id).mkdirs();
        // The list file is JSON with sc_id, my_app_name and my_sc_pkg_name, written by the same
        // Decryptor the app reads with; the name is inserted without escaping, so it must hold no
        // quote.
        ProjectsManager.Decryptor.writeEncodedListFile("{\"sc_id\":\"" + id + "\",\"my_app_name\":\"" + name
                + "\",\"my_sc_pkg_name\":\"com.test." + name.toLowerCase() + "\"}", SW + "mysc/list/" + id + "/project");
        // Each project gets a data file named after it that contains its name, plus an icon, so
        // export, import and delete have files to check.
        write(SW + "data/" + id + "/" + name + ".txt", name);
        write(SW + "resources/icons/" + id + "/icon.png", "png");
    }

    static void write(String path, String text) throws Exception {
        // Parent folders are created first, so any nested path under the builder root can be
        // written.
        new File(path).getParentFile().mkdirs();
        Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(ZipFile z, String entry) throws Exception {
        ZipEntry e = z.getEntry(entry);
        // A missing entry makes getEntry return null and the read then fails instead of returning
        // text.
        return new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
    }

    static ProjectManagerActivity open() {
        return Robolectric.buildActivity(ProjectManagerActivity.class).setup().get();
    }

    static void await(RecyclerView list, int rows) {
        // The list must also be shown, so a filled but hidden list does not count; layout then
        // creates its rows.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.isShown());
        layout(list);
    }

    /** Lays the views out (rows of lists are made only then). */
    static View layout(View v) {
        // An exact 1000 by 2000 pixel size gives the list room to create the rows these tests look
        // for.
        v.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1000, 2000);
        return v;
    }

    /** The row whose title is the project's name (the builder's folders come in no set order). */
    static View row(RecyclerView list, String name) {
        // find() returns the first exactly matching TextView in depth-first order; climbing
        // parents until the direct child of the list gives the whole row. If no view has the text,
        // find returns null and this throws.
        View v = find(list, name);
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the row, then the menu item of that title in the menu that opens. */
    static void menu(View row, String item) {
        // The row's root view opens a dialog menu; its decor view is laid out before searching so
        // its entries exist.
        row.findViewById(R.id.root).performClick();
        View v = find(layout(ShadowDialog.getLatestDialog().getWindow().getDecorView()), item);
        // The matched text can sit inside a clickable container, so the climb stops at the first
        // ancestor with a click listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        Backend.await(() -> true);
    }

    static void ok() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Confirms a platform AlertDialog through its positive button, or any other dialog through
        // its buttonok view.
        if (d instanceof AlertDialog) {
            ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else {
            d.findViewById(R.id.buttonok).performClick();
        }
        Backend.await(() -> true);
    }

    static void shown(ProjectManagerActivity a, String text) {
        // Waits until some view in the activity's window shows exactly this text, as toasts are
        // not searched here.
        Backend.await(() -> find(a.getWindow().getDecorView(), text) != null);
    }

    static View find(View v, String text) {
        // Only whole-text, exact matches count; a TextView containing the text among other words
        // is passed over.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
