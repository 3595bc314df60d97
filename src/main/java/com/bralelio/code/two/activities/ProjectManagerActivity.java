package com.bralelio.code.two.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bralelio.code.two.R;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.fragments.MyProjectsFragment;
import com.bralelio.code.two.fragments.PrivateProjectsFragment;

/**
 * The builder's projects on this device above and the ones saved in the user's cloud below. Both
 * fragments are shown at once, as each one's load() is called from the other's list.
 */
public class ProjectManagerActivity extends AppCompatActivity {

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextContainer.context = getApplicationContext();
        ContextContainer.activity = this;
        ContextContainer.fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_project_manager);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.projectmanager);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only on first creation. After recreation the FragmentManager restores both fragments,
        // and adding them again would give two of each.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.local_projects, new MyProjectsFragment())
                    .add(R.id.cloud_projects, new PrivateProjectsFragment())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        // Another activity may have taken over ContextContainer while this one was paused.
        super.onResume();
        // The project list inflates its rows through ContextContainer.activity.
        ContextContainer.context = getApplicationContext();
        ContextContainer.activity = this;
        ContextContainer.fragmentManager = getSupportFragmentManager();
    }
}
