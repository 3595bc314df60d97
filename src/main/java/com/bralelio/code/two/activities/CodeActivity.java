/*
 * Shows one code snippet passed in through the "name", "code", "about" and "developer" extras. A
 * toolbar menu lets the user copy, share, inspect and bookmark it. initLogic fills the title and
 * text from those extras, and onCreateOptionsMenu wires each menu item. The info item reuses a
 * single InfoDialog: it fills in the description, loads the developer's avatar and offers a link
 * to ProfileActivity. CodesManager keeps the favourites, keyed by the snippet's name together with
 * its code.
 */
package com.bralelio.code.two.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.bralelio.code.two.R;
import com.bralelio.code.two.dialogs.InfoDialog;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.CodesManager;
import com.bralelio.code.two.managers.GlideManager;
import com.bralelio.code.two.managers.JsonManager;
import com.bralelio.code.two.managers.UsersProfilesManager;

import java.util.HashMap;

public class CodeActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView code;
    private CodesManager codesManager;
    private MenuItem favourite;
    private LinearLayout root;
    private InfoDialog infoDialog;
    private UsersProfilesManager usersProfilesManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);
        findViews();
        initLogic();
    }

    public void findViews() {
        toolbar = findViewById(R.id.toolbar);
        code = findViewById(R.id.code);
        root = findViewById(R.id.root);
    }

    public void initLogic() {
        codesManager = new CodesManager(this);
        // One dialog instance is created here and refilled every time the info item is tapped.
        infoDialog = new InfoDialog(this);
        usersProfilesManager = new UsersProfilesManager(this);
        setSupportActionBar(toolbar);
        // The "name" extra becomes the toolbar title and also serves, together with the code, as
        // the favourites key.
        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        code.setText(getIntent().getStringExtra("code"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.code_menu, menu);
        MenuItem copy = menu.findItem(R.id.copy);
        this.favourite = menu.findItem(R.id.favourite);
        copy.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The clip is taken from the extra rather than the TextView; both hold the same
                // text because initLogic copied it there.
                cm.setPrimaryClip(ClipData.newPlainText("sketchcode", getIntent().getStringExtra("code")));
                Snackbar.make(root, R.string.copied, Snackbar.LENGTH_SHORT).show();
                // Returning false lets the click go on to the activity's normal menu handling,
                // which this class does not override.
                return false;
            }
        });
        MenuItem info = menu.findItem(R.id.info);
        MenuItem share = menu.findItem(R.id.share);
        share.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("code"));
                // The chooser lists the apps that accept plain text.
                startActivity(Intent.createChooser(sendIntent, "Share via"));
                return false;
            }
        });
        info.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The description, title and profile listener are chained and re-applied on each
                // tap; the profile link opens ProfileActivity for the "developer" extra.
                infoDialog.setInfo(getIntent().getStringExtra("about")).setTitle(getString(R.string.info_about_code))
                        .setOnOpenProfileClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), ProfileActivity.class);
                        intent.putExtra("uid", getIntent().getStringExtra("developer"));
                        startActivity(intent);
                    }
                });
                // The avatar loads after the dialog is already showing and fills its icon when it
                // arrives; on error the dialog keeps its current icon.
                usersProfilesManager.getUserData(getIntent().getStringExtra("developer"), new Interfaces.LoadListener() {
                    @Override
                    public void onLoaded(String data) {
                        HashMap values = JsonManager.toHashMap(data);
                        GlideManager.commit(infoDialog.getIcon(), values.get("avatar").toString(), CodeActivity.this, null);
                    }

                    @Override
                    public void onError(String error) {

                    }
                });
                infoDialog.show();
                return false;
            }
        });
        // The first icon reflects the stored state; if the snippet is not a favourite, the icon
        // from the menu resource stays.
        if (codesManager.containsInFavourites(getIntent().getStringExtra("name"), code.getText().toString())) {
            favourite.setIcon(R.drawable.ic_turn_on);
        }
        favourite.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each tap checks storage again, so the toggle follows the saved state rather than
                // the icon shown.
                if (codesManager.containsInFavourites(getIntent().getStringExtra("name"), getIntent().getStringExtra("code"))) {
                    codesManager.deleteFromFavourites(getIntent().getStringExtra("name"), getIntent().getStringExtra("code"));
                    favourite.setIcon(R.drawable.ic_turn_in_not);
                }
                else {
                    // Every favourite saved here gets the fixed language list ["Java"] along with
                    // its description and developer id.
                    codesManager.saveToFavourites(getIntent().getStringExtra("name"), getIntent().getStringExtra("code"), getIntent().getStringExtra("about"), "[\"Java\"]", getIntent().getStringExtra("developer"));
                    favourite.setIcon(R.drawable.ic_turn_on);
                }
                return false;
            }
        });
        // Returning true makes the menu visible.
        return true;
    }
}
