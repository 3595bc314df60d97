/*
 * Shows the signed-in user's uploaded files. initLogic sends two requests at once, both keyed by
 * Account.getUid(): a count-and-size summary and the file list. The summary only fills the info
 * line. The list builds OnlineFilesAdapter in ThreadLoader's first step, then its second step
 * attaches it, shows the RecyclerView and hides the progress bar.
 */
package com.bralelio.code.two.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralelio.code.two.R;
import com.bralelio.code.two.adapters.OnlineFilesAdapter;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.Account;
import com.bralelio.code.two.managers.OnlineFilesManager;
import com.bralelio.code.two.utils.MathUtil;
import com.bralelio.code.two.utils.ThreadLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The signed-in user's uploaded files with their count and total size. Open, copy and delete are
 * offered by OnlineFilesAdapter.
 */
public class OnlineFilesManageActivity extends AppCompatActivity {
    Toolbar toolbar;
    TextView info;
    RecyclerView files;
    ProgressBar progressBar;
    OnlineFilesAdapter adapter;
    OnlineFilesManager onlineFilesManager;
    Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextContainer.context = getApplicationContext();
        ContextContainer.activity = this;
        ContextContainer.fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_online_files_manage);
        findViews();
        initLogic();
    }

    void findViews() {
        toolbar = findViewById(R.id.toolbar);
        info = findViewById(R.id.info);
        files = findViewById(R.id.files);
        progressBar = findViewById(R.id.progressBar);
    }

    void initLogic() {
        account = new Account(this);
        onlineFilesManager = new OnlineFilesManager(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.your_uploaded_files);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        onlineFilesManager.getInfo(account.getUid(), new Interfaces.DataListener() {
            @Override
            public void onSuccess(Object data) {
                // The summary map must hold "count" and "size". The size string is parsed as an
                // int, so a value that is not an int throws NumberFormatException.
                HashMap<String, Object> map = (HashMap<String, Object>) data;
                // files_info takes two arguments: the count as text and the size as formatted by
                // MathUtil.toSize.
                info.setText(getString(R.string.files_info, map.get("count").toString(),
                        MathUtil.toSize(OnlineFilesManageActivity.this, Integer.parseInt(map.get("size").toString()))));
            }

            @Override
            public void onError(String error) {
                // The list below still loads; only the summary stays empty.
            }
        });
        initList();
    }

    // Loads the file list; retries on error.
    void initList() {
        onlineFilesManager.loadFiles(account.getUid(), new Interfaces.onArrayLoadedListener() {
            @Override
            public void onSuccess(final ArrayList<HashMap<String, Object>> data) {
                new ThreadLoader(new Runnable() {
                    @Override
                    public void run() {
                        adapter = new OnlineFilesAdapter(data, OnlineFilesManageActivity.this);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // The layout manager is set only here, after a successful load.
                        files.setLayoutManager(new LinearLayoutManager(OnlineFilesManageActivity.this));
                        files.setAdapter(adapter);
                        progressBar.setVisibility(View.GONE);
                        files.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onError(String error) {
                // Each error starts another request at once, with no pause or limit, and the
                // progress bar stays up until one succeeds.
                initList();
            }
        });
    }
}
