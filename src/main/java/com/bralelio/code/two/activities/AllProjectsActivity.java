/*
 * Shows a refreshable, searchable grid of market projects. onCreate publishes this activity
 * through ContextContainer's static fields, then runs findViews, initLogic and initList in that
 * order, since initList uses the ProjectMarket and the views the first two set up. Each load asks
 * ProjectMarket for a list of maps and builds a MarketProjectAdapter from it in a ThreadLoader
 * work step. A follow-up step attaches that adapter to the grid and stops the refresh spinner.
 * Typing in the search view filters whichever adapter was built last.
 */
package com.bralelio.code.two.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.bralelio.code.two.R;
import com.bralelio.code.two.adapters.MarketProjectAdapter;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.ProjectMarket;
import com.bralelio.code.two.utils.ThreadLoader;
import com.bralelio.code.two.utils.Retry;

import java.util.ArrayList;
import java.util.HashMap;

public class AllProjectsActivity extends AppCompatActivity {
    ProjectMarket projectMarket;
    Toolbar toolbar;
    GridView projects;
    MaterialSearchView searchView;
    MarketProjectAdapter marketProjectAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    MenuItem search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built with ContextContainer.activity, so these static references must
        // point at this activity before the first load starts.
        ContextContainer.fragmentManager = getSupportFragmentManager();
        ContextContainer.activity = this;
        ContextContainer.context = getApplicationContext();
        setContentView(R.layout.activity_all_projects);
        findViews();
        initLogic();
        initList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting the shared references on every return makes them point here again after
        // another screen has replaced them.
        ContextContainer.fragmentManager = getSupportFragmentManager();
        ContextContainer.context = getApplicationContext();
        ContextContainer.activity = this;
    }

    void findViews() {
        toolbar = findViewById(R.id.toolbar);
        searchView = findViewById(R.id.search_view);
        projects = findViewById(R.id.projects);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
    }
    void initLogic() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The spinner is turned on before the first load that onCreate starts, and only a
        // successful load turns it off.
        swipeRefreshLayout.setRefreshing(true);
        projectMarket = new ProjectMarket(this);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                initList();
            }
        });
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Until the first load succeeds the adapter is null, and text typed into the
                // search is ignored.
                if (marketProjectAdapter != null) {
                    marketProjectAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });
    }

    void initList() {
        projectMarket.loadList(new Interfaces.onArrayLoadedListener() {
            @Override
            public void onSuccess(final ArrayList<HashMap<String, Object>> data) {
                new ThreadLoader(new Runnable() {
                    @Override
                    public void run() {
                        // Each successful load replaces the adapter, so a refresh drops the old
                        // list along with any filter applied to it.
                        marketProjectAdapter = new MarketProjectAdapter(ContextContainer.activity, data);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        setupList();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onError(String error) {
                // Retries after 3 s while the screen is alive, so a persistent failure keeps the
                // spinner going.
                Retry.later(AllProjectsActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        initList();
                    }
                });
            }
        });
    }
    public void setupList() {
        // AUTO_FIT lets the grid choose as many columns as fit its width.
        projects.setNumColumns(GridView.AUTO_FIT);
        projects.setAdapter(marketProjectAdapter);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_toolbar, menu);
        search = menu.findItem(R.id.action_search);
        // Linking the toolbar item to the search view lets that item open it.
        searchView.setMenuItem(search);
        return true;
    }
}
