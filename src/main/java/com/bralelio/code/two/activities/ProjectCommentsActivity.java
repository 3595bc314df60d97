/*
 * Lists the comments of one project, named by the "project" intent extra, and lets the user post a
 * new one. commentsManger does both jobs. logic wires the toolbar and the send button and runs the
 * first initComments. Each successful post runs initComments again to reload the list. While a
 * load runs the progress bar shows and the list is hidden, and the load callback builds the
 * adapter through ThreadLoader and then swaps them back.
 */
package com.bralelio.code.two.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralelio.code.two.R;
import com.bralelio.code.two.adapters.ProjectsCommentsAdapter;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.ProjectMarket;
import com.bralelio.code.two.utils.ThreadLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ProjectCommentsActivity extends AppCompatActivity {

    /*SUBITEMS*/
    ProjectsCommentsAdapter commentsAdapter;
    ProjectMarket.Comments commentsManger;
    
    /*       VIEWS       */
    Toolbar toolbar;
    RecyclerView comments;
    ProgressBar progressBar;
    EditText comment;
    ImageView send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These statics are set before the layout and the comments manager are created.
        ContextContainer.context = getApplicationContext();
        ContextContainer.activity = this;
        setContentView(R.layout.activity_project_comments);
        findViews();
        logic();
    }
    void findViews() {
       toolbar = findViewById(R.id.toolbar);
       comments = findViewById(R.id.comments);
       progressBar = findViewById(R.id.progressbar);
       comment = findViewById(R.id.comment);
       send = findViewById(R.id.send);
    }
    void logic() {
        commentsManger = new ProjectMarket.Comments(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input is rejected by the trimmed check, but the text is sent
                // untrimmed, so surrounding spaces are kept in the posted comment.
                if(comment.getText().toString().trim().isEmpty()) {
                    Toast.makeText(ProjectCommentsActivity.this, R.string.cannotbeempty, Toast.LENGTH_SHORT).show();
                } else {
                    // The same project extra keys both posting and loading, so the reload shows
                    // the thread that was just posted to.
                    commentsManger.addComment(comment.getText().toString(), getIntent().getStringExtra("project"), new Interfaces.AddInterface() {
                        @Override
                        public void onAdded() {
                            // The input is cleared only once the comment is posted, so a failed
                            // post keeps its text.
                            comment.setText("");
                            /*RELOAD LIST*/
                            initComments();
                        }

                        @Override
                        public void onError(double code, String text) {
                            // A failure only shows its text; the numeric code is not used.
                            Toast.makeText(ProjectCommentsActivity.this, text, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
      // The first load starts once the listeners are in place.
      initComments();
    }
    /**
     * Runs at start and after every post. A new LinearLayoutManager is set each time, and the list
     * stays hidden until the new adapter is attached or the load fails.
     */
    void initComments() {
        progressBar.setVisibility(View.VISIBLE);
        comments.setLayoutManager(new LinearLayoutManager(this));
        comments.setVisibility(View.GONE);
        commentsManger.load(getIntent().getStringExtra("project"), new Interfaces.onArrayLoadedListener() {
            @Override
            public void onSuccess(ArrayList<HashMap<String, Object>> arrayList) {
          // The second Runnable reads commentsAdapter, set by the first, so swapping back to the
          // list relies on ThreadLoader running them in that order.
          new ThreadLoader(new Runnable() {
              @Override
              public void run() {
                  commentsAdapter = new ProjectsCommentsAdapter(arrayList,ProjectCommentsActivity.this);
              }
          },new Runnable() {
              @Override
              public void run() {
                  comments.setAdapter(commentsAdapter);
                  progressBar.setVisibility(View.GONE);
                  comments.setVisibility(View.VISIBLE);
              }
          });
            }

            // A failed load is reported and ends the progress bar.
            @Override
            public void onError(String message) {
                Toast.makeText(ProjectCommentsActivity.this, message, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                comments.setVisibility(View.VISIBLE);
            }
        });
    }
}
