/*
 * Lets the user view a chat's members and replace its icon, for the chat whose id arrives as the
 * "uid" extra. initLogic fetches the chat data, loads the avatar into the header and hands the
 * "users_in" ids to initUsers, which fills a RecyclerView. Picking a new icon opens an image
 * chooser, and onActivityResult uploads the chosen file with the account's credentials. Its two
 * ThreadLoader steps pass the result or exception through the uploadResponse and uploadError
 * fields. A successful upload is registered as the chat's icon, and initLogic runs again to show
 * it.
 */
package com.bralelio.code.two.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilevel.loadingdialog.LoadingDialog;
import com.brilevel.sketchwaremanager.projectmanager.UploadManager;
import com.bralelio.code.two.R;
import com.bralelio.code.two.adapters.UsersAdapter;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.Account;
import com.bralelio.code.two.managers.GlideManager;
import com.bralelio.code.two.managers.JsonManager;
import com.bralelio.code.two.managers.SketchcodeMessengerManager;
import com.bralelio.code.two.utils.FileUtil;
import com.bralelio.code.two.utils.ThreadLoader;
import com.bralelio.code.two.utils.Retry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ChatManageActivity extends AppCompatActivity {
    Toolbar toolbar;
    ImageView icon;
    Button newIcon;
    SketchcodeMessengerManager messengerManager;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    Account account;
    LoadingDialog loadingDialog;
    HashMap<String, Object> uploadResponse;
    /**
     * Set by the upload step and read by the follow-up step; null means the upload returned a
     * response.
     */
    Exception uploadError;
    protected ArrayList<HashMap<String, Object>> data;
    RecyclerView.Adapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextContainer.context = getApplicationContext();
        ContextContainer.activity = this;
        ContextContainer.fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_chat_manage);
        overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
        findViews();
        initLogic();
    }
    @Override
    protected void onActivityResult(int reqCode, int resCode, final Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // Each outcome of the upload below closes this dialog.
        loadingDialog = new LoadingDialog(this, LoadingDialog.STYLE_DEFAULT).show();
        // 10000 is the request code that newIcon's picker uses, so only its results start an
        // upload.
        if (reqCode == 10000) {
            new ThreadLoader(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Cleared first so that an error from an earlier pick cannot mark this
                            // upload as failed.
                            uploadError = null;
                            try {
                                // The picked content Uri is turned into a file path and uploaded
                                // with the stored account's email and password; any exception is
                                // kept rather than thrown.
                                uploadResponse = UploadManager.Uploader.uploadImage(FileUtil.convertUriToFilePath(ChatManageActivity.this, data.getData()), account.getEmail(), account.getPassword());
                            } catch (Exception e) {
                                uploadError = e;}}},
                    new Runnable() {
                        @Override
                        public void run() {
                            if (uploadError != null) {
                                // An IOException is treated as a connection problem and shows the
                                // connection error text.
                                if (uploadError instanceof IOException) {
                                    Toast.makeText(getApplicationContext(), R.string.connerror, Toast.LENGTH_SHORT).show();
                                    loadingDialog.dismiss();
                                }
                                else if (uploadError instanceof NullPointerException) {
                                    // A NullPointerException, for example from a missing result
                                    // Intent, ends the upload without a message.
                                    loadingDialog.dismiss();
                                }
                                else {Toast.makeText(getApplicationContext(), uploadError.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                    loadingDialog.dismiss();
                                }}
                            else {
                                // "code" holds a Double where 0 means success; any other value,
                                // such as 1.0, shows the generic error and stops before the icon
                                // is changed.
                                if (((Double) uploadResponse.get("code")).doubleValue() != 0) {
                                    Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                                    loadingDialog.dismiss();
                                }
                                else {
                                            // The uploaded image's "url" becomes the icon of the
                                            // chat named by the "uid" extra.
                                            messengerManager.newIcon(getIntent().getStringExtra("uid"), uploadResponse.get("url").toString(), new Interfaces.UploadListener() {
                                                @Override
                                                public void onUploaded() {
                                                    // Running initLogic again re-fetches the chat data,
                                                    // so the new icon is loaded from the server's copy.
                                                    initLogic();
                                                    loadingDialog.dismiss();
                                                    Toast.makeText(getApplicationContext(), R.string.changed, Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onError(double code, String error) {
                                                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                                                    loadingDialog.dismiss();
                                                }
                                            });
                                        }
                                        }
                                    }

                    });}}

    void findViews() {
        toolbar = findViewById(R.id.toolbar);
        icon = findViewById(R.id.icon);
        newIcon = findViewById(R.id.newavatar);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.users);
    }
    void initLogic() {
        // initLogic runs again after retries and icon changes, so these managers and the listeners
        // below are recreated each time.
        account = new Account(this);
        messengerManager = new SketchcodeMessengerManager(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
        }
        });
        newIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iImage = new Intent(Intent.ACTION_PICK);
                iImage.setType("image/*");
                // The result comes back to onActivityResult under request code 10000.
                startActivityForResult(iImage, 10000);
            }
        });
        messengerManager.getChatData(getIntent().getStringExtra("uid"), new Interfaces.DataListener() {
            @Override
            public void onSuccess(Object data) {
                HashMap<String, Object> map = (HashMap<String, Object>) data;
                // The chat map holds the avatar URL under "avatar" and the member ids as a JSON
                // array string under "users_in".
                GlideManager.commit(icon, map.get("avatar").toString(), getApplicationContext(), null);
                initUsers(JsonManager.toStringArrayList(map.get("users_in").toString()));
            }

            @Override
            public void onError(String error) {
                // Retries 3 s after every error while the screen is alive.
                Retry.later(ChatManageActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        initLogic();
                    }
                });
            }
        });


    }

    void initUsers(final ArrayList<String> users) {
        // A new list is made on each call, so a reload does not add to the previous members.
        data = new ArrayList<>();
        new ThreadLoader(new Runnable() {
            @Override
            public void run() {
                for (String user : users) {
                    HashMap<String, Object> item = new HashMap<>();
                    item.put("uid", user);
                    data.add(item);
                }
                adapter = new UsersAdapter(data, ChatManageActivity.this);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // The follow-up step attaches the adapter that the work step built and swaps the
                // progress bar for the list.
                recyclerView.setLayoutManager(new LinearLayoutManager(ChatManageActivity.this));
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
