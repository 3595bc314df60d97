/*
 * Exercises the project market in Robolectric. It publishes a local builder project with a
 * screenshot and a preview, finds it on the market tab, a profile and the all-projects list, then
 * likes it, comments on it, checks notifications, opens the photo viewer and imports it. It also
 * covers owner-only editing, re-uploading and deleting, archive format detection, failure
 * reporting and state after recreation. The static helpers build projects on disk under the
 * builder path, answer file pickers with RESULT_OK, open started intents as activities, and read
 * rows of the latest dialog's list by binding a view holder directly.
 */
package com.bralelio.code.two.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bralelio.code.two.AccountSession;
import com.bralelio.code.two.R;
import com.bralelio.code.two.fragments.ProjectFragment;
import com.bralelio.code.two.fragments.ProjectMarketFragment;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.NotificationManager;
import com.bralelio.code.two.managers.ProjectMarket;
import com.bralelio.code.two.utils.FileUtil;
import com.brilevel.sketchwaremanager.projectmanager.ProjectManager;
import com.brilevel.sketchwaremanager.projectmanager.ProjectsManager;
import com.brilevel.sketchwaremanager.projectmanager.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

/** J13-J18, J31 and the projects part of J10: the project market against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    // The builder's folder as the project manager's classes hold it.
    static String sw() {
        // Callers append relative paths with no separator, as in sw() + "mysc/list/", so this path
        // must end with one.
        return ProjectManager.sketchwarePath;
    }

    static String user(String email) {
        return AccountSession.logIn(email, "pw", email.substring(0, email.indexOf('@')));
    }

    static File file(String path, String text) {
        File file = new File(path);
        // Parent folders are created first so that deep paths such as
        // resources/icons/<id>/icon.png can be written.
        file.getParentFile().mkdirs();
        FileUtil.writeFile(path, text);
        return file;
    }

    /** A local builder project, as the builder keeps it. */
    static void builderProject(String id, String name) {
        new File(sw() + "mysc/list/" + id).mkdirs();
        // The project file is written encoded, in the format the builder's list reads; for id
        // "801" and name "Market demo", the package is com.my.801, and the app and workspace names
        // are both the project name.
        ProjectsManager.Decryptor.writeEncodedListFile("{\"sc_id\":\"" + id + "\",\"my_app_name\":\"" + name
                + "\",\"my_sc_pkg_name\":\"com.my." + id + "\",\"my_ws_name\":\"" + name + "\"}", sw() + "mysc/list/" + id + "/project");
        // The logic text, "blocks of " plus the name, is what the import check later reads back.
        file(sw() + "data/" + id + "/logic", "blocks of " + name);
        file(sw() + "resources/icons/" + id + "/icon.png", "icon");
    }

    /** Taps the button that opens a picker and answers it with the file. */
    static void pick(Activity activity, View button, File picked) {
        button.performClick();
        answer(activity, picked);
    }

    static void answer(Activity activity, File picked) {
        // This works only after a click that started an activity for result; otherwise there is no
        // pending intent and the call throws. The result carries the file as a file: Uri.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are ready when
        // it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent started(Activity activity, Class<?> type) {
        // Each call takes the next started intent and checks its target class, so intents are used
        // up in the order they were started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static ProjectViewActivity view(String id) {
        ProjectViewActivity view = open(ProjectViewActivity.class, new Intent().putExtra("id", id));
        // Waits until the project has loaded (the developer text is set) or the activity has given
        // up and is finishing.
        Backend.await(() -> view.developer.getText().length() > 0 || view.isFinishing());
        return view;
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Row `position` of the list in root (the latest bottom dialog's: menu items, edit fields). */
    static View row(int position) {
        return row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), position);
    }

    static View row(View root, int position) {
        RecyclerView list = (RecyclerView) find(root, v -> v instanceof RecyclerView);
        // A holder is created and bound directly for the position, so rows that are not laid out
        // can still be read; each call makes a new holder, so two calls for the same position give
        // different views.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    static View find(View root, Predicate<View> match) {
        // A pre-order depth-first search that checks the root first and then each child in order;
        // it returns null when nothing matches.
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void dialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Publishes a local project from the project manager's menu with a screenshot and a preview. */
    static void publish(String id, String name, File image) {
        builderProject(id, name);
        ProjectManagerActivity manager = open(ProjectManagerActivity.class, new Intent());
        View local = manager.findViewById(R.id.local_projects);
        // The local list loads asynchronously, so the code waits until some TextView shows the
        // name and then scans rows until a title matches.
        Backend.await(() -> find(local, v -> v instanceof TextView && name.contentEquals(((TextView) v).getText())) != null);
        int position = 0;
        while (!name.contentEquals(((TextView) row(local, position).findViewById(R.id.title)).getText())) {
            position++;
        }
        row(local, position).performClick();
        // Tapping the project row opens its menu dialog, and row 0 of that menu starts
        // UploadProjectActivity.
        row(0).performClick();
        UploadProjectActivity upload = open(UploadProjectActivity.class, started(manager, UploadProjectActivity.class));
        // Each pick is awaited (one screenshot entry, then a set previewUrl) before the next step
        // starts.
        pick(upload, upload.addScreenshot, image);
        Backend.await(() -> upload.screenshts.size() == 1);
        pick(upload, upload.choosePreview, image);
        Backend.await(() -> upload.previewUrl != null);
        upload.name.setText(name);
        upload.about.setText("About " + name);
        upload.upload_button.performClick();
        // The activity finishes after a successful upload, and the last toast must be the uploaded
        // string.
        Backend.await(upload::isFinishing);
        assertEquals(text(R.string.uploaded), toast());
    }

    @Test
    public void publishFindOpenLikeCommentViewImport() {
        String dev = user("dev-market@t.example");
        File image = file(RuntimeEnvironment.getApplication().getCacheDir() + "/shot.png", "png");
        publish("801", "Market demo", image);

        // The market tab, also after re-creation: recent (newest first), editor's choice, the pager.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        ProjectMarketFragment first = new ProjectMarketFragment();
        // The fragment is added and loaded once, then the host is recreated; the restored fragment
        // is taken from the fragment manager at index 0 and must load again.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, first).commitNow();
        Backend.await(() -> ((ViewPager2) first.getView().findViewById(R.id.viewpager)).getAdapter() != null);
        host.recreate();
        ProjectMarketFragment tab = (ProjectMarketFragment) host.get().getSupportFragmentManager().getFragments().get(0);
        GridView recent = tab.getView().findViewById(R.id.recent);
        // The first child of a ViewPager2 is its internal RecyclerView, so its pages can be bound
        // by hand.
        RecyclerView pager = (RecyclerView) ((ViewGroup) tab.getView().findViewById(R.id.viewpager)).getChildAt(0);
        Backend.await(() -> pager.getAdapter() != null);
        // The recent grid lists projects newest first, so index 0 is the one just published.
        assertEquals("Market demo", ((HashMap<?, ?>) recent.getAdapter().getItem(0)).get("name"));
        int last = pager.getAdapter().getItemCount() - 1;
        RecyclerView.ViewHolder page = pager.getAdapter().createViewHolder(pager, 0);
        // The last page is bound into a holder of view type 0 and must show the project's name and
        // its developer.
        pager.getAdapter().bindViewHolder(page, last);
        assertEquals("Market demo", ((TextView) page.itemView.findViewById(R.id.title)).getText().toString());
        assertEquals("dev-market", ((TextView) page.itemView.findViewById(R.id.subtitle)).getText().toString());

        // The developer's profile counts it and lists it; all projects list it, a tap opens it.
        ProfileActivity profile = open(ProfileActivity.class, new Intent().putExtra("uid", dev));
        GridView info = profile.findViewById(R.id.info);
        Backend.await(() -> info.getAdapter() != null);
        // Item 3 of the profile info grid holds the published-project count, which is "1" after a
        // single publish; tapping it opens UserPublishedProjects.
        assertEquals("1", ((HashMap<?, ?>) info.getAdapter().getItem(3)).get("value"));
        info.getAdapter().getView(3, null, info).performClick();
        UserPublishedProjects mine = open(UserPublishedProjects.class, started(profile, UserPublishedProjects.class));
        Backend.await(() -> mine.projectAdapter != null);
        assertEquals(1, mine.projectAdapter.getCount());
        AllProjectsActivity all = open(AllProjectsActivity.class, new Intent());
        Backend.await(() -> all.marketProjectAdapter != null);
        // Tapping the first all-projects row starts ProjectViewActivity; its id extra is used
        // below.
        all.marketProjectAdapter.getView(0, null, all.projects).performClick();
        Intent opened = started(all, ProjectViewActivity.class);

        // A moderator likes it (which puts it in the editor's choice) and comments on it.
        try {
            // An IllegalArgumentException from addUser is ignored, and the sign-in below goes
            // ahead.
            Backend.addUser("moderator@stub.example", "pw", "Moderator");
        } catch (IllegalArgumentException alreadyThere) {
        }
        AccountSession.signIn("moderator@stub.example", "pw", "");
        ProjectViewActivity view = view(opened.getStringExtra("id"));
        assertEquals("Market demo", view.name.getText().toString());
        assertEquals("dev-market", view.developer.getText().toString());
        // The edit button is hidden for anyone but the developer.
        assertEquals(View.GONE, view.edit.getVisibility());
        view.like.performClick();
        // One like is expected; a new market fragment then loads, and the editor's choice grid
        // must list this project first.
        Backend.await(() -> view.likes.size() == 1);
        ProjectMarketFragment again = new ProjectMarketFragment();
        host.get().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, again).commitNow();
        GridView choise = again.getView().findViewById(R.id.editorchoise);
        Backend.await(() -> choise.getAdapter() != null);
        assertEquals(view.data.get("id"), ((HashMap<?, ?>) choise.getAdapter().getItem(0)).get("id"));

        view.comment.performClick();
        ProjectCommentsActivity comments = open(ProjectCommentsActivity.class, started(view, ProjectCommentsActivity.class));
        Backend.await(() -> comments.commentsAdapter != null);
        // Whitespace-only text is refused at once with the cannotbeempty toast, without any wait;
        // "Nice one" is then sent and becomes the only comment.
        comments.comment.setText("   ");
        comments.send.performClick();
        assertEquals(text(R.string.cannotbeempty), toast());
        comments.comment.setText("Nice one");
        comments.send.performClick();
        Backend.await(() -> comments.commentsAdapter.getItemCount() == 1);

        // The developer is told of both.
        AccountSession.signIn("dev-market@t.example", "pw", dev);
        // Signed in as the developer, the notification list must hold two entries, the like first
        // and then the comment, each parsed into its string resource followed by ": Market demo".
        ArrayList<HashMap<String, Object>> told = new ArrayList<>();
        new NotificationManager(view).initList(new Interfaces.onArrayLoadedListener() {
            public void onSuccess(ArrayList<HashMap<String, Object>> list) {
                told.addAll(list);
            }

            public void onError(String message) {
            }
        });
        Backend.await(() -> told.size() == 2);
        assertEquals(text(R.string.user_liked_project) + ": Market demo",
                NotificationManager.parseMessage(told.get(0).get("notification_message").toString(), view));
        assertEquals(text(R.string.user_commented_project) + ": Market demo",
                NotificationManager.parseMessage(told.get(1).get("notification_message").toString(), view));

        // A screenshot opens in the viewer.
        view.screenshotsAdapter.getView(0, null, view.screenshots).performClick();
        // The viewer has one page, for the single screenshot that was published.
        PhotoViewerActivity viewer = open(PhotoViewerActivity.class, started(view, PhotoViewerActivity.class));
        Backend.await(() -> viewer.photosAdapter != null);
        assertEquals(1, viewer.viewPager2.getAdapter().getItemCount());

        // Import: a new local project with the published one's files.
        int imported = ProjectsManager.nextFreeId();
        // The next free id was read before the import, so the imported project is expected under
        // that id with the published name and logic text.
        view.importbutton.performClick();
        Dialog importing = ShadowDialog.getLatestDialog();
        // The importing dialog closing marks the end of the import.
        Backend.await(() -> !importing.isShowing());
        assertEquals("Market demo", ProjectsManager.getInfo(imported).name);
        assertEquals("blocks of Market demo", FileUtil.readFile(sw() + "data/" + imported + "/logic"));
    }

    @Test
    public void formatCheckOfAnOldArchiveAfterANewOne() {
        // The new-style archive holds data/info.scinfo and must read as Default; the old one holds
        // mysc/list/601/project and must read as Old_233.
        file(sw() + "new/data/info.scinfo", "{}");
        file(sw() + "old/601/mysc/list/601/project", "list");
        ZipUtils.zipFileAtPath(sw() + "new/data", sw() + "new.zip");
        ZipUtils.zipFileAtPath(sw() + "old/601", sw() + "old.zip");
        assertEquals(ProjectsManager.Compatibility.Default, ProjectsManager.getCompatibilityFromZip(sw() + "new.zip"));
        assertEquals(ProjectsManager.Compatibility.Old_233, ProjectsManager.getCompatibilityFromZip(sw() + "old.zip"));
    }

    static boolean shows(Activity activity, String text) {
        // Searches the whole decor view for a TextView whose text equals the string exactly.
        return find(activity.getWindow().getDecorView(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())) != null;
    }

    /**
     * Shared by the tests and the callbacks: null means no answer yet, "" means success, and any
     * other value is the error message.
     */
    static String error;

    /** Sets error to the message, or to "" on success. */
    static Interfaces.ChangeListener changes() {
        return new Interfaces.ChangeListener() {
            public void onChanged() {
                error = "";
            }

            public void onError(double code, String message) {
                error = message;
            }
        };
    }

    @Test
    public void failedProjectUploadIsReportedOnce() throws Exception {
        user("fail-upload@t.example");
        int[] errors = {0};
        // The zip and image paths are never created, so the upload must fail; onUploaded adds 100,
        // so a success would show up in the count.
        new ProjectMarket(Robolectric.buildActivity(Activity.class).setup().get()).uploadProject("Demo", "", sw() + "none.zip", sw() + "none.png", "1", "", "[]", new Interfaces.UploadListener() {
            @Override
            public void onUploaded() {
                errors[0] += 100;
            }

            @Override
            public void onError(double code, String message) {
                errors[0]++;
            }
        });
        Backend.await(() -> errors[0] > 0);
        // After the first error, the test sleeps and lets pending work run again, so a late second
        // onError would push the count above 1.
        Thread.sleep(500);
        Backend.await(() -> true);
        assertEquals(1, errors[0]);
    }

    @Test
    public void onlyTheDeveloperEditsReuploadsAndDeletes() {
        String dev = user("dev-edit@t.example");
        File image = file(RuntimeEnvironment.getApplication().getCacheDir() + "/shot2.png", "png2");
        publish("811", "Edit demo", image);
        // Local project 812 is the source for the re-upload later on, while 811 is the one that
        // gets published.
        builderProject("812", "Edit demo v2");
        UserPublishedProjects mine = open(UserPublishedProjects.class, new Intent().putExtra("uid", dev));
        Backend.await(() -> mine.projectAdapter != null);
        // The developer's only published project is item 0, and its market id is used from here
        // on.
        String id = ((HashMap<?, ?>) mine.projectAdapter.getItem(0)).get("id").toString();

        // Someone else sees no edit button, and the server refuses their changes.
        user("other-edit@t.example");
        ProjectViewActivity other = view(id);
        assertEquals(View.GONE, other.edit.getVisibility());
        // Reset before each call so that the await waits for this call's own answer.
        error = null;
        other.projectMarket.deleteProject(id, new Interfaces.DeleteInterface() {
            public void onDeleted() {
            }

            public void onError(String message) {
                error = message;
            }
        });
        Backend.await(() -> error != null);
        assertEquals("This is not your project", error);
        error = null;
        // A change of info by someone other than the owner gets the same refusal as the delete.
        other.projectMarket.changeInfo("Taken", "over", id, changes());
        Backend.await(() -> error != null);
        assertEquals("This is not your project", error);

        // The developer: info (Cancel sends nothing), screenshots, preview, icon.
        AccountSession.signIn("dev-edit@t.example", "pw", dev);
        ProjectViewActivity view = view(id);
        assertEquals(View.VISIBLE, view.edit.getVisibility());
        view.edit.performClick();
        // The latest dialog is the edit menu: row 0 is info, 1 screenshots, 2 preview, 3 icon, 4
        // re-upload and 5 delete, as used below.
        row(0).performClick();
        // The toast count is read before Cancel and must be the same after it.
        int toasts = ShadowToast.shownToastCount();
        dialogButton(net.jalvarex.app.appbottomdialog.R.id.buttoncancel);
        assertEquals(toasts, ShadowToast.shownToastCount());
        view.edit.performClick();
        // Row 0 opens the info dialog, whose own list has the name field at row 0 and the about
        // field at row 1.
        row(0).performClick();
        ((TextView) row(0)).setText("Edited demo");
        ((TextView) row(1)).setText("New about");
        dialogButton(net.jalvarex.app.appbottomdialog.R.id.buttonok);
        Backend.await(() -> text(R.string.changed).equals(toast()));

        view.edit.performClick();
        row(1).performClick();
        pick(view, ShadowDialog.getLatestDialog().findViewById(R.id.add), image);
        // Picking an image adds one entry to the dialog's screenshot list; after OK, the project's
        // screenshots must contain that entry, and the earlier name change must still be there.
        Backend.await(() -> view.screenshotsAdapter2.data.size() == 1);
        String shot = view.screenshotsAdapter2.data.get(0);
        dialogButton(net.jalvarex.app.appbottomdialog.R.id.buttonok);
        Backend.await(() -> view.data.get("screenshots").toString().contains(shot));
        assertEquals("Edited demo", view.data.get("name"));

        // Clearing the toasts keeps the earlier changed toast from satisfying the next wait.
        ShadowToast.reset();
        view.edit.performClick();
        row(2).performClick();
        answer(view, image);
        // The preview change ends with the changed toast, while the icon change ends with the
        // uploaded toast.
        Backend.await(() -> text(R.string.changed).equals(toast()));
        view.edit.performClick();
        row(3).performClick();
        answer(view, image);
        Backend.await(() -> text(R.string.uploaded).equals(toast()));

        // Re-upload from another local project.
        view.edit.performClick();
        row(4).performClick();
        android.app.AlertDialog projects = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        int position = 0;
        // The picker lists local projects, and the item whose label ends in (812) is chosen by
        // scanning, so the list's order does not matter.
        while (!projects.getListView().getAdapter().getItem(position).toString().endsWith("(812)")) {
            position++;
        }
        shadowOf(projects.getListView()).performItemClick(position);
        // This success shows the changed text in the activity's views rather than in a toast, so
        // the views are searched.
        Backend.await(() -> shows(view, text(R.string.changed)));
        ProjectViewActivity updated = view(id);
        assertEquals("812", updated.projectid.getText().toString());
        // Reopened, the project now points to local id 812 and has a new preview and icon.
        assertFalse(updated.data.get("preview_image").equals(view.data.get("preview_image")));
        assertFalse(updated.data.get("icon").equals(view.data.get("icon")));

        // An id that is not a plain file name is refused on import.
        error = null;
        // The server accepts ".." as the project id here; only the import step refuses it, with an
        // Invalid project id toast.
        updated.projectMarket.updateProject(id, updated.data.get("project_url").toString(), "..", changes());
        Backend.await(() -> "".equals(error));
        ProjectViewActivity bad = view(id);
        bad.importbutton.performClick();
        Backend.await(() -> (text(R.string.error) + ": Invalid project id").equals(toast()));

        bad.edit.performClick();
        // Row 5 deletes the project after OK; the view finishes with the successful toast, and
        // reloading the developer's list leaves it empty.
        row(5).performClick();
        dialogButton(net.jalvarex.app.appbottomdialog.R.id.buttonok);
        Backend.await(bad::isFinishing);
        assertEquals(text(R.string.successful), toast());
        mine.initList();
        Backend.await(() -> mine.projectAdapter.getCount() == 0);
    }

    @Test
    public void failedUploadAndCommentsLoadAreReported() {
        user("fails@t.example");
        // No project with id "none" is ever built, so the upload fails: the progress dialog must
        // be closed and a toast shown.
        UploadProjectActivity upload = open(UploadProjectActivity.class, new Intent().putExtra("id", "none"));
        upload.upload_button.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(toast());
        ShadowToast.reset();
        // Loading comments for an unknown project must hide the progress bar and show a toast.
        ProjectCommentsActivity comments = open(ProjectCommentsActivity.class, new Intent().putExtra("project", "none"));
        Backend.await(() -> comments.progressBar.getVisibility() == View.GONE);
        assertNotNull(toast());
    }

    @Test
    public void screenshotsShowAgainAfterNoneAndAnUnreadablePickIsReported() {
        String dev = user("shots@t.example");
        File image = file(RuntimeEnvironment.getApplication().getCacheDir() + "/shot3.png", "png3");
        // Earlier tests' local projects go, so this one's row is on screen.
        FileUtil.deleteFile(sw() + "mysc/list");
        publish("821", "Shots demo", image);
        UserPublishedProjects mine = open(UserPublishedProjects.class, new Intent().putExtra("uid", dev));
        Backend.await(() -> mine.projectAdapter != null);
        ProjectViewActivity view = view(((HashMap<?, ?>) mine.projectAdapter.getItem(0)).get("id").toString());
        view.edit.performClick();
        row(1).performClick();
        dialogButton(net.jalvarex.app.appbottomdialog.R.id.buttonok);
        // Saving the screenshots dialog with no entries hides the screenshots strip.
        Backend.await(() -> view.screenshots.getVisibility() == View.GONE);

        view.edit.performClick();
        row(1).performClick();
        View add = ShadowDialog.getLatestDialog().findViewById(R.id.add);
        add.performClick();
        // A content Uri that no provider serves makes the read fail, and the toast text that
        // reports it is the string "null".
        shadowOf(view).receiveResult(shadowOf(view).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.gone/shot")));
        Backend.await(() -> "null".equals(toast()));
        pick(view, add, image);
        Backend.await(() -> view.screenshotsAdapter2.data.size() == 1);
        dialogButton(net.jalvarex.app.appbottomdialog.R.id.buttonok);
        // A later real pick followed by OK brings back both the screenshot list and the R.id.scr
        // section.
        Backend.await(() -> view.screenshots.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view.findViewById(R.id.scr).getVisibility());
    }

    @Test
    public void projectCardIsShownAgainWhenTheSystemRecreatesIt() {
        HashMap<String, Object> project = new HashMap<>();
        project.put("name", "Card");
        project.put("developer", "Dev");
        project.put("preview_image", "");
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // The fragment gets its map through the constructor; after recreate the system rebuilds
        // the fragment, and the title must still read Card.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ProjectFragment(project)).commitNow();
        host.recreate();
        assertEquals("Card", ((TextView) host.get().findViewById(R.id.title)).getText().toString());
    }
}
