/*
 * Chat screen for the conversation whose id arrives in the "uid" extra, with its title in the
 * "title" extra. init loads the messages through SketchcodeMessengerManager into a MessagesAdapter
 * shown in the RecyclerView, and it runs again after each sent text or image so the list reloads.
 * Text comes from the send button; images come from a gallery pick that is uploaded first and then
 * posted as an image message. A floating button scrolls back to the newest message, and the
 * toolbar and the menu lead to chat management, a copyable chat link and leaving the chat.
 */
package com.bralelio.code.two.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brilevel.loadingdialog.LoadingDialog;
import com.brilevel.sketchwaremanager.projectmanager.UploadManager;
import com.bralelio.code.two.R;
import com.bralelio.code.two.adapters.MessagesAdapter;
import com.bralelio.code.two.dialogs.RoundedDialog;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.items.ResponseMessage;
import com.bralelio.code.two.managers.Account;
import com.bralelio.code.two.managers.SketchcodeMessengerManager;
import com.bralelio.code.two.utils.FileUtil;
import com.bralelio.code.two.utils.ThreadLoader;
import com.bralelio.code.two.utils.Retry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.jalvarex.app.appbottomdialog.AppBottomDialog;

public class MessangerActivity extends AppCompatActivity {
    Toolbar toolbar;
    EditText message;
    RecyclerView messages;
    ImageView send;
    MessagesAdapter adapter;
    String[] files;
    SketchcodeMessengerManager messengerManager;
    LinearLayoutManager layoutManager;
    AppBottomDialog.GalleryView galleryView;
    ImageView attachimage;
    /**
     * Filled by the upload work in onActivityResult and read by the result handler that runs after
     * it.
     */
    HashMap<String, Object> respupload;
    Account account;
    FloatingActionButton fab;
    /**
     * Set while the floating button's scroll runs so that onScrolled leaves the button alone;
     * cleared when scrolling settles.
     */
    private boolean smooth = false;
    /**
     * Cleared in onResume and set again in onPause.
     */
    public boolean pause = true;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 10000 matches the image picker started from attachimage; a cancelled pick does
        // nothing.
        if (requestCode == 10000 && resultCode == RESULT_OK) {
            new ThreadLoader(new Runnable() {
                @Override
                public void run() {
                    try {
                        // IOException and NullPointerException both become a response with code
                        // -4.0 and the exception text, so the handler below shows that text
                        // instead of posting.
                        respupload = UploadManager.Uploader.uploadImage(FileUtil.convertUriToFilePath(getApplicationContext(), intent.getData()), account.getEmail(), account.getPassword());
                    } catch (IOException e) {
                        respupload = new HashMap<>();
                        respupload.put("code", -4.0);
                        respupload.put("message", e.getLocalizedMessage());
                    } catch (NullPointerException e) {
                        respupload = new HashMap<>();
                        respupload.put("code", -4.0);
                        respupload.put("message", e.getLocalizedMessage());
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if (respupload == null) {
                        Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                    } else if (((Double) respupload.get("code")) != 0) {
                        Toast.makeText(getApplicationContext(), String.valueOf(respupload.get("message")), Toast.LENGTH_SHORT).show();
                    } else {
                        // On success the uploaded URL is sent to this chat as an image message,
                        // and init reloads the list so it includes the new message.
                        messengerManager.addMessage(respupload.get("url").toString(), SketchcodeMessengerManager.TYPE_IMAGE, getIntent().getStringExtra("uid"), new Interfaces.AddInterface() {
                            @Override
                            public void onAdded() {
                                init();
                            }

                            @Override
                            public void onError(double code, String errmsg) {
                                Toast.makeText(getApplicationContext(), errmsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause = true;
        System.out.println("paused");
    }

    @Override
    protected void onResume() {
        super.onResume();
        pause = false;
        // The adapter is null until the first load succeeds, so a resume before that skips the
        // refresh.
        if (adapter != null) {
            adapter.update();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The account must exist before any upload, and findViews must run before init and
        // initLogic, which use the views.
        account = new Account(this);
        setContentView(R.layout.activity_messanger);
        findViews();
        init();
        initLogic();
    }

    void findViews() {
        toolbar = findViewById(R.id.toolbar);
        message = findViewById(R.id.message);
        messages = findViewById(R.id.messages);
        send = findViewById(R.id.send);
        attachimage = findViewById(R.id.attachimage);
        fab = findViewById(R.id.fab);
    }

    /**
     * Static; holds the message count from the last successful load and serves as the floating
     * button's scroll target.
     */
    static private int items_count;

    /**
     * Called again after every successful send and 3 s after each load error. Each call creates a
     * new manager and loading dialog and replaces the list's scroll listener.
     */
    void init() {
        // Each call owns its dialog, which is closed on success, or on error before the retry.
        final LoadingDialog loadingDialog = new LoadingDialog(this, LoadingDialog.STYLE_DEFAULT);
        loadingDialog.show();
        messages.setHasFixedSize(true);
        messengerManager = new SketchcodeMessengerManager(this);
        // A new layout manager is made on each call but is attached only after a successful load.
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        messengerManager.loadChat(getIntent().getStringExtra("uid"), new Interfaces.onArrayLoadedListener() {
            @Override
            public void onSuccess(final ArrayList<HashMap<String, Object>> array) {
                new ThreadLoader(new Runnable() {
                    @Override
                    public void run() {
                        // The first runnable builds the adapter and the second attaches it to the
                        // list, so the list never sees a half-built adapter.
                        adapter = new MessagesAdapter(array, getIntent().getStringExtra("uid"), MessangerActivity.this);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // Stacking from the end keeps the newest messages in view. Scrolling to
                        // array.size(), one past the last index, reaches the bottom: for 20
                        // messages the target is position 20.
                        layoutManager.setStackFromEnd(true);
                        messages.setLayoutManager(layoutManager);
                        messages.setAdapter(adapter);
                        messages.smoothScrollToPosition(array.size());
                        items_count = array.size();
                        loadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onError(String error) {
                // A load error closes this call's dialog and retries after 3 s while the screen
                // is alive.
                loadingDialog.dismiss();
                Retry.later(MessangerActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        init();
                    }
                });
            }
        });
        // Clearing first keeps repeated init calls from stacking scroll listeners.
        messages.clearOnScrollListeners();
        messages.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (smooth) {
                    return;
                }
                // Scrolling down shows the button; scrolling up, or a zero delta, hides it.
                if (dy > 0) {
                    fab.show();
                } else {
                    fab.hide();
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When a fling or smooth scroll starts settling, the flag is cleared and the
                // button is hidden.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    smooth = false;
                    fab.hide();
                }
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smooth = true;
                // Scrolls to the count from the last load, which is the bottom of that list.
                messages.smoothScrollToPosition(items_count);
                fab.hide();
            }
        });
        fab.hide();

        // Tapping the toolbar opens ChatManageActivity for the same chat id.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MessangerActivity.this, ChatManageActivity.class);
                intent.putExtra("uid", getIntent().getStringExtra("uid"));
                startActivity(intent);
            }
        });

    }

    void initLogic() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        // Holders of view type 0 are not pooled for reuse; instead, up to 50 off-screen item views
        // are kept in the cache.
        messages.getRecycledViewPool().setMaxRecycledViews(0, 0);
        messages.setItemViewCacheSize(50);
        messages.setDrawingCacheEnabled(true);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text that is empty after trimming, such as three spaces, is rejected; otherwise
                // the untrimmed text is sent as a plain message.
                if (message.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.cannotbeempty, Toast.LENGTH_SHORT).show();
                } else {
                    messengerManager.addMessage(message.getText().toString(), SketchcodeMessengerManager.TYPE_MESSAGE, getIntent().getStringExtra("uid"), new Interfaces.AddInterface() {
                        @Override
                        public void onAdded() {
                            // The field is cleared once the server confirms, so a failed send
                            // keeps the text.
                            message.setText("");
                            init();
                        }

                        @Override
                        public void onError(double code, String errmsg) {
                            Toast.makeText(getApplicationContext(), errmsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        attachimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 10000 links this pick to onActivityResult.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 10000);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chat_menu, menu);
        // Both items come from chat_menu, and the link shown and copied is built from the uid
        // extra.
        final MenuItem copyUrl = menu.findItem(R.id.copyURL);
        final MenuItem leave = menu.findItem(R.id.leave);
        copyUrl.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                final RoundedDialog dialog = new RoundedDialog(MessangerActivity.this);
                dialog.
                        setTitle(R.string.info)
                        .setMessage("URL: " + "http://chat-host.example/chat?id=" + getIntent().getStringExtra("uid"))
                        .
                                setOkButton(R.string.copy, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        // The copied link is the same one shown in the dialog. The
                                        // cancel button is disabled, so copy is the dialog's only
                                        // action.
                                        clipboard.setPrimaryClip(ClipData.newPlainText("sketchcode", "http://chat-host.example/chat?id=" + getIntent().getStringExtra("uid")));
                                        Toast.makeText(getApplicationContext(), R.string.copied, Toast.LENGTH_SHORT).show();
                                    }
                                })
                        .disableButton(RoundedDialog.BUTTON_CANCEL).show();
                // Returning false leaves the event to normal menu handling as well.
                return false;
            }
        });
        leave.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                final LoadingDialog loadingDialog = new LoadingDialog(MessangerActivity.this, LoadingDialog.STYLE_DEFAULT);
                loadingDialog.show();
                // The screen finishes after any response, showing a success toast for code 0 and
                // the response text otherwise.
                messengerManager.leaveFromChat(getIntent().getStringExtra("uid"), new Interfaces.OnResponse() {
                    @Override
                    public void onResponse(ResponseMessage response) {
                        if (response.code == 0) {
                            Toast.makeText(MessangerActivity.this, R.string.successful, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MessangerActivity.this, response.toString(), Toast.LENGTH_SHORT).show();
                        }
                        loadingDialog.dismiss();
                        finish();
                    }
                });
                return false;
            }
        });
        return true;
    }
}
