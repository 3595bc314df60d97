package com.bralelio.code.two.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bralelio.code.two.AccountSession;
import com.bralelio.code.two.R;
import com.bralelio.code.two.activities.LoginActivity;
import com.bralelio.code.two.activities.ViewActivity;
import com.bralelio.code.two.managers.Account;

import net.jalvarex.app.appbottomdialog.AppBottomDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class AcccountFragmentTest {

    static ViewActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewActivity.class).putExtra("type", ViewActivity.TYPE_ACCOUNT);
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
        // On open the fragment asks the server whether the email is confirmed; it is not yet.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null);
        return activity;
    }

    static void click(RecyclerView list, int row) {
        Backend.await(() -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /** Account menu row, then the row of the bottom menu it opens, then the text typed and OK. */
    static void edit(Activity activity, int row, int item, String text) {
        click(activity.findViewById(R.id.menu), row);
        click((RecyclerView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.scroll)).getChildAt(0), item);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Backend.await(() -> dialog.findViewById(R.id.edittext) != null);
        ((EditText) dialog.findViewById(R.id.edittext)).setText(text);
        dialog.findViewById(R.id.buttonok).performClick();
    }

    static void toast(String text) {
        Backend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    @Test
    public void avatarNamePasswordThenLogOutAndIn() throws Exception {
        AccountSession.logIn("owner@acct.test", "old", "Owner");
        ViewActivity activity = open();

        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        activity.findViewById(R.id.newavatar).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        toast("Changed");
        assertTrue(new Account(activity).getAvatar().endsWith("/me.png"));

        edit(activity, 0, 0, "Renamed");
        toast("Changed");
        assertEquals("Renamed", new Account(activity).getName());
        edit(activity, 1, 0, "new");
        toast("Changed");

        click(activity.findViewById(R.id.menu), 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonok).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        LoginActivity login = AccountSession.submit("owner@acct.test", "old", R.id.login);
        toast("Wrong email or password");
        login = AccountSession.submit("owner@acct.test", "new", R.id.login);
        AccountSession.opensMain(login);
    }

    @Test
    public void recycledFieldKeepsEachRowsText() {
        AccountSession.logIn("rows@acct.test", "pw", "Rows");
        ViewActivity activity = open();
        AppBottomDialog.EditTexts fields = new AppBottomDialog.EditTexts(activity).add("Name").add("Status");
        new AppBottomDialog.EditTextBuilder(activity, fields).show();
        RecyclerView list = (RecyclerView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.scroll)).getChildAt(0);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        ((EditText) row.itemView.findViewById(R.id.edittext)).setText("first");
        list.getAdapter().bindViewHolder(row, 1); // the row is reused for the other field
        ((EditText) row.itemView.findViewById(R.id.edittext)).setText("second");
        assertEquals("first", fields.getList().get(0).getText().toString());
        assertEquals("second", fields.getList().get(1).getText().toString());
    }

    @Test
    public void emptyNameRefusedAndEmailConfirmationSent() {
        AccountSession.logIn("blank@acct.test", "pw", "Blank");
        ViewActivity activity = open();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonok).performClick();
        toast("Confirmation sent to your email");

        edit(activity, 0, 0, "   ");
        toast("Cannot be empty");
        assertEquals("Blank", new Account(activity).getName());
    }
}
