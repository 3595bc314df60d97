/*
 * Shows the favourite codes in a RecyclerView and the favourite moreblocks in a ListView, both
 * read from this device by CodesManager and MoreblocksManager. onCreate only finds the views and
 * sets the layout manager. onResume builds both adapters from scratch each time. Tapping a
 * moreblock opens MoreblockActivity with that item's fields as extras.
 */
package com.bralelio.code.two.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralelio.code.two.R;
import com.bralelio.code.two.adapters.CodesAdapter;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.managers.CodesManager;
import com.bralelio.code.two.managers.JsonManager;
import com.bralelio.code.two.managers.MoreblocksManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The codes and moreblocks kept in favourites on this device. Reloaded on every resume, so an
 * item taken out of favourites on its own screen is gone on return.
 */
public class FavouritesActivity extends AppCompatActivity {

    Toolbar toolbar;
    RecyclerView codes;
    ListView moreblocks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourites);
        toolbar = findViewById(R.id.toolbar);
        codes = findViewById(R.id.codes);
        moreblocks = findViewById(R.id.moreblocks);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.favourites);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The layout manager is set once here, while the adapter is replaced on every resume.
        codes.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Other screens, such as MoreblockActivity, overwrite these static fields, so they are set
        // again whenever this screen comes back.
        ContextContainer.context = getApplicationContext();
        ContextContainer.activity = this;
        codes.setAdapter(new CodesAdapter(new CodesManager(this).getFavouritesCodes(), this));
        // The click listener uses the tapped position as an index into items, so the order of the
        // name list must match the order of items.
        final ArrayList<HashMap<String, Object>> items = new MoreblocksManager(this).getFavouritesMoreblocks();
        moreblocks.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, JsonManager.getStringFromHashMap(items, "name")));
        moreblocks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p1, View p2, int pos, long p4) {
                Intent intent = new Intent();
                intent.setClass(FavouritesActivity.this, MoreblockActivity.class);
                // These are the four extras MoreblockActivity reads. Each value goes through
                // toString, so an item without one of these keys throws a NullPointerException on
                // tap.
                intent.putExtra("owner", items.get(pos).get("owner").toString());
                intent.putExtra("block_data", items.get(pos).get("block_data").toString());
                intent.putExtra("name", items.get(pos).get("name").toString());
                intent.putExtra("about", items.get(pos).get("about").toString());
                startActivity(intent);
            }
        });
    }
}
