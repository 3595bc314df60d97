/*
 * Shows the comments of one post and posts new text comments to it. onCreate wires the toolbar and
 * the send button, then calls initComments, which asks CommentsManager for the comments of the
 * post named by the "id" extra. The adapter is built in ThreadLoader's first step and attached in
 * its second. After a comment is sent, initComments runs again, so the whole list is reloaded
 * rather than the new row being appended.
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
import com.bralelio.code.two.adapters.CommentsAdapter;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.CommentsManager;
import com.bralelio.code.two.utils.ThreadLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the comments of the feed post whose id is passed in the "id" extra and lets the user add a
 * text comment; deleting and copying are in CommentsAdapter.
 */
public class CommentsActivity extends AppCompatActivity {

    CommentsAdapter commentsAdapter;
    CommentsManager commentsManager;

    Toolbar toolbar;
    RecyclerView comments;
    ProgressBar progressBar;
    EditText comment;
    ImageView send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the application context and this activity in ContextContainer's static fields
        // before any other setup in this method.
        ContextContainer.context = getApplicationContext();
        ContextContainer.activity = this;
        setContentView(R.layout.activity_comments);
        toolbar = findViewById(R.id.toolbar);
        comments = findViewById(R.id.comments);
        progressBar = findViewById(R.id.progressbar);
        comment = findViewById(R.id.comment);
        send = findViewById(R.id.send);

        commentsManager = new CommentsManager(this);
        setSupportActionBar(toolbar);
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
                // Whitespace-only input is rejected: "   " trims to "" and shows the toast, while
                // " hi " passes the check.
                if (comment.getText().toString().trim().isEmpty()) {
                    Toast.makeText(CommentsActivity.this, R.string.cannotbeempty, Toast.LENGTH_SHORT).show();
                } else {
                    // The text is read again without trim, so " hi " is sent with its spaces; the
                    // post id is read from the intent on each send.
                    commentsManager.sendComment(comment.getText().toString(), getIntent().getStringExtra("id"), CommentsManager.TYPE_TEXT, new Interfaces.SendInterface() {
                        @Override
                        public void onSent() {
                            // Reloads the full list from the server instead of inserting the new
                            // comment locally.
                            initComments();
                        }

                        @Override
                        public void onError(double code, String message) {
                            Toast.makeText(CommentsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Runs in both branches and right after the send starts, so the field is empty
                // before onSent or onError arrives.
                comment.setText("");
            }
        });
        initComments();
    }

    /** Reloads the whole list behind the progress bar. */
    void initComments() {
        progressBar.setVisibility(View.VISIBLE);
        // A new layout manager is set on every reload, not only the first one.
        comments.setLayoutManager(new LinearLayoutManager(this));
        // The list stays hidden until the second ThreadLoader step attaches the new adapter.
        comments.setVisibility(View.GONE);
        commentsManager.loadComments(getIntent().getStringExtra("id"), new Interfaces.onArrayLoadedListener() {
            @Override
            public void onSuccess(final ArrayList<HashMap<String, Object>> data) {
                // ThreadLoader gets two steps: the first only builds the adapter, and the second
                // touches the views. The commentsAdapter field carries the result from the first
                // step to the second.
                new ThreadLoader(new Runnable() {
                    @Override
                    public void run() {
                        commentsAdapter = new CommentsAdapter(data, CommentsActivity.this);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        comments.setAdapter(commentsAdapter);
                        progressBar.setVisibility(View.GONE);
                        comments.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onError(String message) {
                // On a load error only a toast is shown; the progress bar stays visible and the
                // list stays hidden.
                Toast.makeText(CommentsActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
