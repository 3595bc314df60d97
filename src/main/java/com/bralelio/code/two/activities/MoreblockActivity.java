/*
 * Displays a moreblock passed entirely through intent extras and offers three menu actions: add it
 * to the builder, show its info with the owner's avatar, and toggle it in favourites. onCreate
 * decodes the Base64 block_data for display. onCreateOptionsMenu wires the menu items and sets the
 * favourite icon from what MoreblocksManager has stored. The favourite calls receive the name and
 * block_data pair, with the raw extras rather than decoded text.
 */
package com.bralelio.code.two.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.bralelio.code.two.R;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.dialogs.InfoDialog;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.GlideManager;
import com.bralelio.code.two.managers.JsonManager;
import com.bralelio.code.two.managers.MoreblocksManager;
import com.bralelio.code.two.managers.UsersProfilesManager;

import java.util.HashMap;

/**
 * One moreblock from the extras "name", "about", "owner" and "block_data" (Base64 of the
 * builder's collection entry): shows the block, adds it to the builder's collection and keeps it
 * in favourites.
 */
public class MoreblockActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView block;
    private LinearLayout root;
    private MenuItem favourite;
    private MoreblocksManager moreblocksManager;
    private InfoDialog infoDialog;
    private UsersProfilesManager usersProfilesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextContainer.context = getApplicationContext();
        ContextContainer.activity = this;
        setContentView(R.layout.activity_moreblock);
        toolbar = findViewById(R.id.toolbar);
        block = findViewById(R.id.block);
        root = findViewById(R.id.root);
        moreblocksManager = new MoreblocksManager(this);
        infoDialog = new InfoDialog(this);
        usersProfilesManager = new UsersProfilesManager(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            // The decoded bytes become a String with the platform default charset. Malformed
            // Base64 throws IllegalArgumentException, and the error text is shown instead.
            block.setText(new String(Base64.decode(getIntent().getStringExtra("block_data"), Base64.DEFAULT)));
        } catch (IllegalArgumentException e) {
            block.setText(R.string.error);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.moreblock_menu, menu);
        favourite = menu.findItem(R.id.favourite);
        final String name = getIntent().getStringExtra("name");
        final String blockData = getIntent().getStringExtra("block_data");
        menu.findItem(R.id.add).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // add receives the still-encoded block_data, and its boolean result picks the
                // Snackbar message.
                Snackbar.make(root, moreblocksManager.add(blockData) ? R.string.addedtosw : R.string.error, Snackbar.LENGTH_SHORT).show();
                return false;
            }
        });
        menu.findItem(R.id.info).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The dialog's text, title and profile listener are set again on every tap of the
                // info item.
                infoDialog.setInfo(getIntent().getStringExtra("about")).setTitle(getString(R.string.infoaboutmoreblock))
                        .setOnOpenProfileClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), ProfileActivity.class);
                        intent.putExtra("uid", getIntent().getStringExtra("owner"));
                        startActivity(intent);
                    }
                });
                // The owner's data loads asynchronously while the dialog is shown straight away at
                // the show() call below. The avatar appears only when the data arrives, and an
                // error leaves the dialog without one.
                usersProfilesManager.getUserData(getIntent().getStringExtra("owner"), new Interfaces.LoadListener() {
                    @Override
                    public void onLoaded(String data) {
                        HashMap values = JsonManager.toHashMap(data);
                        // Expects the owner's JSON to contain an "avatar" key; the value is loaded
                        // straight into the dialog's icon.
                        GlideManager.commit(infoDialog.getIcon(), values.get("avatar").toString(), MoreblockActivity.this, null);
                    }

                    @Override
                    public void onError(String error) {

                    }
                });
                infoDialog.show();
                return false;
            }
        });
        // The icon is set only when the item is already a favourite; otherwise the menu resource's
        // own icon stays.
        if (moreblocksManager.containsInFavourites(name, blockData)) {
            favourite.setIcon(R.drawable.ic_turn_on);
        }
        favourite.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Checks storage on every tap instead of keeping a flag, so the toggle always
                // follows what is stored.
                if (moreblocksManager.containsInFavourites(name, blockData)) {
                    moreblocksManager.deleteFromFavourites(name, blockData);
                    favourite.setIcon(R.drawable.ic_turn_in_not);
                } else {
                    // Saves all four extras, which FavouritesActivity passes back when this item
                    // is reopened from there.
                    moreblocksManager.saveMoreblock(name, getIntent().getStringExtra("about"), blockData, getIntent().getStringExtra("owner"));
                    favourite.setIcon(R.drawable.ic_turn_on);
                }
                return false;
            }
        });
        // Returning true makes the menu appear.
        return true;
    }
}
