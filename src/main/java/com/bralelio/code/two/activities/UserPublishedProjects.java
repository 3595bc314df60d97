/*
 * Shows a searchable grid of the projects published by the user whose id arrives in the "uid"
 * extra. initList asks ProjectMarket for the list. On success an adapter is built and the grid
 * replaces the progress bar; on error Retry schedules the same load again. The toolbar search box
 * filters the adapter as the query changes, once the adapter exists.
 */
package com.bralelio.code.two.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.bralelio.code.two.R;
import com.bralelio.code.two.adapters.MarketProjectAdapter;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.ProjectMarket;
import com.bralelio.code.two.utils.ThreadLoader;
import com.bralelio.code.two.utils.Retry;

import java.util.ArrayList;
import java.util.HashMap;

public class UserPublishedProjects extends AppCompatActivity {

  Toolbar toolbar;
  GridView gridView;
  /**
   * Null until the first successful load; the search listener checks for that before filtering.
   */
  MarketProjectAdapter projectAdapter;
  ProgressBar progressBar;
  ProjectMarket projectMarket;
  MenuItem search;
  MaterialSearchView searchView;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_published_projects);
    findViews();
    initLogic();
  }

  public void findViews() {
    toolbar = findViewById(R.id.toolbar);
    gridView = findViewById(R.id.projects);
    progressBar = findViewById(R.id.progressBar);
    searchView = findViewById(R.id.search_view);
  }

  public void initLogic() {
     // Created before initList runs, since initList uses it straight away.
     projectMarket = new ProjectMarket(this);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View p1) {
          finish();
        }


      });
    initList();
  }
  public void initList() {
    // Each call starts a new request; the error path calls this same method again, so retries
    // repeat the whole load.
    projectMarket.loadUserProjects(getIntent().getStringExtra("uid"), new Interfaces.onArrayLoadedListener() {
        @Override
        public void onSuccess(final ArrayList<HashMap<String, Object>> data) {
          new ThreadLoader(new Runnable() {

              @Override
              public void run() {
                // The adapter is built in the first Runnable and attached in the second, which
                // relies on ThreadLoader running them in that order.
                projectAdapter = new MarketProjectAdapter(UserPublishedProjects.this,data);
              }
            }, new Runnable() {

              @Override
              public void run() {
                gridView.setAdapter(projectAdapter);
                // The progress bar is swapped for the grid only after the adapter is attached, so
                // an empty grid is never shown while loading.
                progressBar.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
              }
            });
        }

        @Override
        public void onError(String message) {
          // retry every 3 s while the screen is alive, until the list loads
          Retry.later(UserPublishedProjects.this, new Runnable() {
              @Override
              public void run() {
                initList();
              }
            });
        }
      });
  }
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.menu_search_toolbar,menu);
    search = menu.findItem(R.id.action_search);
    // Binding the menu item lets a tap on the toolbar icon open the search view.
    searchView.setMenuItem(search);
    searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
          // Text typed before the list has loaded is dropped; it is not applied later when the
          // adapter arrives.
          if (searchView!=null && projectAdapter!=null) {
            projectAdapter.getFilter().filter(newText);
          }
          // Both query callbacks return false and leave the event unconsumed.
          return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
          return false;
        }
      });
    return true;
  }
}
