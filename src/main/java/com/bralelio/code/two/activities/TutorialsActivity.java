/*
 * Lists published tutorials in a RecyclerView. TutorialManager.loadList delivers a list of maps, a
 * TutorialsAdapter is built from it and attached, and the swipe-to-refresh spinner tracks each
 * load. Pulling to refresh and load errors both re-enter initList. Text typed in the
 * MaterialSearchView is passed to the adapter's filter. onCreate also writes this activity, the
 * application context and the fragment manager into ContextContainer's static fields, which makes
 * them shared state.
 */
package com.bralelio.code.two.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.bralelio.code.two.R;
import com.bralelio.code.two.adapters.TutorialsAdapter;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.TutorialManager;
import com.bralelio.code.two.utils.ThreadLoader;
import com.bralelio.code.two.utils.Retry;

import java.util.ArrayList;
import java.util.HashMap;

public class TutorialsActivity extends AppCompatActivity {
    TutorialsAdapter adapter;
    RecyclerView list;
    Toolbar toolbar;
    SwipeRefreshLayout swipeRefreshLayout;
    MaterialSearchView materialSearchView;
    MenuItem search;
    TutorialManager tutorialManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new TutorialsActivity overwrites these static fields, so they refer to the most
        // recently created instance.
        ContextContainer.activity = TutorialsActivity.this;
        ContextContainer.context = getApplicationContext();
        ContextContainer.fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_tutorials);
        findViews();
        initLogic();
    }
    void findViews()
    {
        list = findViewById(R.id.list);
        toolbar = findViewById(R.id.toolbar);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        materialSearchView = findViewById(R.id.search_view);
    }
    void initLogic()
    {
     setSupportActionBar(toolbar);
     getSupportActionBar().setDisplayHomeAsUpEnabled(true);
     getSupportActionBar().setHomeButtonEnabled(true);
     toolbar.setNavigationOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
               finish();
         }
     });
     swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
         @Override
         public void onRefresh() {
           // A pull starts a full reload through the same path as the first load.
           initList();
         }
     });
     initList();
    }
    // Loads the tutorial list; retries on error.
    void initList()
    {
        // The spinner is switched on for every load, including ones started by a swipe or a retry.
        // Only a successful load switches it off.
        swipeRefreshLayout.setRefreshing(true);
        tutorialManager = new TutorialManager(this);
        tutorialManager.loadList(new Interfaces.onArrayLoadedListener() {
            @Override
            public void onSuccess(final ArrayList<HashMap<String, Object>> arrayList) {
                new ThreadLoader(new Runnable() {
                    public void run() {
                        adapter = new TutorialsAdapter(arrayList, TutorialsActivity.this);
                    }
                }, new Runnable() {
                    public void run() {
                        // The layout manager is set again on every successful load, together with
                        // the new adapter.
                        list.setLayoutManager(new LinearLayoutManager(TutorialsActivity.this));
                        list.setAdapter(adapter);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onError(String error) {
                // Any error retries after 3 s while the screen is alive, so the spinner keeps
                // going while offline.
                Retry.later(TutorialsActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        initList();
                    }
                });
            }
        });
        // The query listener is set again each time initList runs, including refreshes and
        // retries.
        materialSearchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // adapter stays null until the first load succeeds, so text typed before then is
                // not filtered. A later load replaces the adapter, and the current query is not
                // applied to the new one.
                if((materialSearchView != null) && (list != null) && (adapter != null)) {
                    adapter.getFilter().filter(newText);
                }
                return false;
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_toolbar, menu);
        search = menu.findItem(R.id.action_search);
        // Links the search view to the toolbar's search item. Search opens only once
        // onCreateOptionsMenu has run.
        materialSearchView.setMenuItem(search);
        return true;
    }
}
