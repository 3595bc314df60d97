/*
 * Shows one tutorial's content as a list. It reads title, subtitle, url, ver and id from the
 * launching Intent, fetches the content with a POST request, turns the JSON response into a list
 * of maps for a TutorialAdapter, and attaches that adapter to the RecyclerView. initLogic must run
 * before initTutorial, because it creates loadingDialog, reads url and sets the layout manager. A
 * failed request goes through retry, which hides the dialog and schedules initTutorial again.
 */
package com.bralelio.code.two.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilevel.loadingdialog.LoadingDialog;
import com.bralelio.code.two.R;
import com.bralelio.code.two.adapters.TutorialAdapter;
import com.bralelio.code.two.managers.JsonManager;
import com.bralelio.code.two.utils.NetworkUtil;
import com.bralelio.code.two.utils.ThreadLoader;
import com.bralelio.code.two.utils.Retry;

import java.util.ArrayList;
import java.util.HashMap;

public class TutorialActivity extends AppCompatActivity {
    /**
     * Target of the POST used when "ver" is "0". It is read from the "url" extra in initLogic, so
     * it stays null until initLogic has run.
     */
    String url = null;
    RecyclerView list;
    Toolbar toolbar;
    TutorialAdapter adapter;
    LoadingDialog loadingDialog;
    ArrayList<HashMap<String, Object>> data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        // findViews has to come first because initLogic dereferences list and toolbar.
        // initTutorial needs the dialog that initLogic creates.
        findViews();
        initLogic();
        initTutorial();
    }
    void findViews()
    {
        toolbar = findViewById(R.id.toolbar);
        list = findViewById(R.id.list);
    }
    void initLogic()
    {
         loadingDialog = new LoadingDialog(this, LoadingDialog.STYLE_DEFAULT);
         url = getIntent().getStringExtra("url");
         list.setLayoutManager(new LinearLayoutManager(this));
         setSupportActionBar(toolbar);
         // getSupportActionBar returns this toolbar only because setSupportActionBar ran on the
         // line before.
         getSupportActionBar().setHomeButtonEnabled(true);
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         toolbar.setNavigationOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // The up arrow simply closes this screen instead of navigating to a parent
                 // activity.
                 finish();
             }
         });
         getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
         getSupportActionBar().setSubtitle(getIntent().getStringExtra("subtitle"));
         initTutorial();
    }
    // Loads the tutorial content; retries on error.
    void initTutorial()
    {
        // The dialog is shown only if not already visible, as both requests of a create enter
        // this method.
        if(!loadingDialog.isShowing())loadingDialog.show();
        // A "ver" extra is required. "0" posts to the url extra. Any other value posts to the
        // fixed load endpoint with the "id" extra appended: an id of 42 gives a request ending in
        // ?id=42.
        if(getIntent().getStringExtra("ver").equals("0"))
        {
            new NetworkUtil.Builder(this).url(url).method(NetworkUtil.Method.POST)
                    .type(NetworkUtil.Type.PARAM)
                    .requestThreaded(new NetworkUtil.Listener() {
                        @Override
                        public void onResponse(String tag, String response) {
                            new ThreadLoader(new Runnable() {
                                public void run() {
                                    // JsonManager.toArrayList turns the response body into the
                                    // item maps the adapter renders. The adapter is built in the
                                    // first Runnable and only attached to the list in the second.
                                    adapter  = new TutorialAdapter(JsonManager.toArrayList(response), TutorialActivity.this);
                                }
                            }, new Runnable() {
                                public void run() {
                                    list.setAdapter(adapter);
                                    // The dialog closes only after the adapter is attached, so it
                                    // covers both the fetch and the parsing.
                                    loadingDialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onErrorResponse(String tag, String error) {
                           // Every failure closes the dialog and starts a new request after 3 s.
                           retry();
                        }
                    });
        }else
        {
            new NetworkUtil.Builder(this).url("https://tutorials.example/api/sketchcode/tutorials/load.php?id="+getIntent().getStringExtra("id")).method(NetworkUtil.Method.POST)
                    .type(NetworkUtil.Type.PARAM)
                    .requestThreaded(new NetworkUtil.Listener() {
                        @Override
                        public void onResponse(String tag, String response) {
                            new ThreadLoader(new Runnable() {
                                public void run() {
                                    // Same parsing and attaching as the "ver" "0" branch. Only the
                                    // request URL differs.
                                    adapter  = new TutorialAdapter(JsonManager.toArrayList(response), TutorialActivity.this);
                                }
                            }, new Runnable() {
                                public void run() {
                                    list.setAdapter(adapter);
                                    loadingDialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onErrorResponse(String tag, String error) {
                            retry();
                        }
                    });
        }

    }

    // Loads again after 3 s while the screen is alive.
    void retry()
    {
        // Hiding the dialog here keeps it off screen during the wait. The isShowing check in
        // initTutorial brings it back when the retry starts.
        loadingDialog.dismiss();
        Retry.later(this, new Runnable() {
            public void run() {
                // Re-entering initTutorial reads the Intent extras again, so a retry takes the
                // branch chosen by those same extras.
                initTutorial();
            }
        });
    }

}
