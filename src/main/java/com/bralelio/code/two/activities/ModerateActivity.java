/*
 * Runs three moderation queues through a single RecyclerView. Each tab selection or reselection
 * calls load with the tab position. load hides the list, asks ModerateManager for the matching
 * queue and, on success, installs the adapter type for that tab. The selected tab position is the
 * only state shared with the callbacks: each callback compares it to the tab it was started for
 * and ignores stale results.
 */
package com.bralelio.code.two.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.bralelio.code.two.R;
import com.bralelio.code.two.adapters.MCodesAdapter;
import com.bralelio.code.two.adapters.MMoreblocksAdapter;
import com.bralelio.code.two.adapters.ModerateTutorialsAdapter;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.ModerateManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Moderation queues (More → Moderate, shown to moderators): pending codes, moreblocks and
 * tutorials, one tab each. The adapters accept or decline a row and drop it at once.
 */
public class ModerateActivity extends AppCompatActivity {
    Toolbar toolbar;
    TabLayout tabs;
    RecyclerView list;
    ProgressBar progressBar;
    ModerateManager moderateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextContainer.activity = this;
        ContextContainer.context = getApplicationContext();
        ContextContainer.fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_moderate);
        moderateManager = new ModerateManager(this);
        findViews();
        initLogic();
    }

    void findViews() {
        toolbar = findViewById(R.id.toolbar);
        tabs = findViewById(R.id.tabs);
        list = findViewById(R.id.list);
        progressBar = findViewById(R.id.progressBar);
    }

    void initLogic() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.moderate);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        list.setLayoutManager(new LinearLayoutManager(this));
        // Tab positions: 0 codes, 1 moreblocks, 2 tutorials.
        tabs.addTab(tabs.newTab().setText(R.string.codes));
        tabs.addTab(tabs.newTab().setText(R.string.moreblocks));
        tabs.addTab(tabs.newTab().setText(R.string.tutorials));
        // A reselection also calls load, so tapping the current tab again refreshes its queue.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                load(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                load(tab.getPosition());
            }
        });
        // The first added tab is already selected before the listener exists, so no callback loads
        // it; this call does.
        load(0);
    }

    /** Loads the queue of the tab; an answer that comes after another tab was chosen is dropped. */
    void load(final int tab) {
        progressBar.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        Interfaces.onArrayLoadedListener listener = new Interfaces.onArrayLoadedListener() {
            @Override
            public void onSuccess(ArrayList<HashMap<String, Object>> data) {
                // Example: the user picks tab 1, then tab 2 before tab 1 answers. Tab 1's answer
                // sees position 2 and returns, so the progress bar stays up for tab 2's own
                // request.
                if (tabs.getSelectedTabPosition() != tab) {
                    return;
                }
                if (tab == 0) {
                    list.setAdapter(new MCodesAdapter(data, ModerateActivity.this));
                } else if (tab == 1) {
                    list.setAdapter(new MMoreblocksAdapter(data, ModerateActivity.this));
                } else {
                    list.setAdapter(new ModerateTutorialsAdapter(data, ModerateActivity.this));
                }
                progressBar.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String error) {
                // A stale error is dropped silently. A current error hides the progress bar but
                // leaves the list hidden.
                if (tabs.getSelectedTabPosition() != tab) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                Toast.makeText(ModerateActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        };
        // Uses the same position mapping as onSuccess, so each request is paired with its own
        // adapter type.
        if (tab == 0) {
            moderateManager.loadCodes(listener);
        } else if (tab == 1) {
            moderateManager.loadMoreblocks(listener);
        } else {
            moderateManager.loadTutorials(listener);
        }
    }
}
