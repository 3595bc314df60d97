/*
 * Displays a user's profile, identified by the "uid" intent extra. onCreate publishes this
 * activity to ContextContainer, shows a loading dialog and asks UsersProfilesManager for the
 * user's map. Only when that call succeeds does it fill the header and run init (toolbar,
 * subscribe and ban buttons), initMenu (counter grid) and loadList (the user's news feed). The
 * feed callback then dismisses the dialog. The subscribe button's own text records whether the
 * viewer follows this user, and its click handler picks subscribe or unsubscribe from that text.
 */
package com.bralelio.code.two.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.brilevel.loadingdialog.LoadingDialog;
import com.bralelio.code.two.R;
import com.bralelio.code.two.adapters.InfoAdapter;
import com.bralelio.code.two.adapters.NewsAdapter;
import com.bralelio.code.two.builders.InfoBuilder;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.items.ResponseMessage;
import com.bralelio.code.two.managers.Account;
import com.bralelio.code.two.managers.GlideManager;
import com.bralelio.code.two.managers.JsonManager;
import com.bralelio.code.two.managers.ModerateManager;
import com.bralelio.code.two.managers.UsersProfilesManager;
import com.bralelio.code.two.utils.MathUtil;
import com.bralelio.code.two.utils.ThreadLoader;

import java.util.ArrayList;
import java.util.HashMap;

import net.jalvarex.app.appbottomdialog.AppBottomDialog;

public class ProfileActivity extends AppCompatActivity  {
    /*        ITEMS                     */
    private HashMap<String, Object>  mData;
    private Account account;
    private UsersProfilesManager usersProfilesManager;
    private NewsAdapter newsAdapter;
    private InfoAdapter infoAdapter;
    /**
     * uid is the viewed profile's id, copied from the intent in onSuccess. status holds the loaded
     * status text.
     */
    private String status,uid;

    /*          VIEWS                    */
    private ImageView icon;
    private TextView name,status_textview;
    private GridView info;
    private RecyclerView list;
    /**
     * sub toggles the subscription, and ban offers a moderator the ban dialog.
     */
    private Button sub,ban;
    private CoordinatorLayout root;
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbarLayout;

    /*         OTHER                */
    private LoadingDialog loadingDialog;

    private RecyclerView.LayoutManager infoLayoutManager;



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profilemenu,menu);
        menu.findItem(R.id.copy).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The copied text is a profile link built from the intent's uid. Returning false
                // lets the item's normal menu handling continue after the copy.
                clipboardManager.setPrimaryClip(ClipData.newPlainText("sketchcode","app.example/user?uid=" + getIntent().getStringExtra("uid")));
                Toast.makeText(ProfileActivity.this, R.string.copied, Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These statics are set before the layout and the managers are created, so shared code
        // reading ContextContainer sees this activity.
        ContextContainer.context = getApplicationContext();
        ContextContainer.activity = this;
        ContextContainer.fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_profile);
        account = new Account(this);
        findViews();
        loadingDialog = new LoadingDialog(this, LoadingDialog.STYLE_DEFAULT).show();
        loadingDialog.show();
        usersProfilesManager = new UsersProfilesManager(this);
        // Everything that needs the profile data is started from this callback, so the rest of the
        // screen stays unset until it returns. On error the activity closes.
        usersProfilesManager.getUserInfo(getIntent().getStringExtra("uid"), new Interfaces.onMapLoadedListener() {
            @Override
            public void onSuccess(HashMap<String, Object> map) {
                mData = map;
                // The map is expected to carry status, username and avatar entries; their toString
                // values fill the header.
                status = mData.get("status").toString();
                name.setText(mData.get("username").toString());
                status_textview.setText(status);
                // The field must be set here, before init and loadList, because both of them use
                // it.
                uid = getIntent().getStringExtra("uid");
                GlideManager.commit(icon, mData.get("avatar").toString(), ProfileActivity.this,  null);
                init();
                initMenu();
                loadList();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(getApplicationContext(), message,Toast.LENGTH_SHORT).show();
                // The dialog is dismissed before finish so it is not left attached to a closing
                // activity.
                loadingDialog.dismiss();
                finish();
            }
        });

    }

    private void loadList() {
        // The layout manager is set before the feed request so the list can lay out as soon as its
        // adapter is attached.
        list.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        usersProfilesManager.loadUserNews(uid, new Interfaces.onArrayLoadedListener() {
            @Override
            public void onSuccess(ArrayList<HashMap<String, Object>> arrayList) {
             // NewsAdapter is built from the feed passed through JsonManager.reverse in the first
             // Runnable. The second Runnable attaches it and only then closes the loading dialog
             // opened in onCreate.
             new ThreadLoader(new Runnable() {
                 @Override
                 public void run() {
                     newsAdapter= new NewsAdapter(ProfileActivity.this, JsonManager.reverse(arrayList));
                 }
             },new Runnable() {
                 @Override
                 public void run() {
                     list.setAdapter(newsAdapter);
                     loadingDialog.dismiss();
                 }
             });
            }

            @Override
            public void onError(String message) {
                Toast.makeText(ProfileActivity.this, message, Toast.LENGTH_SHORT).show();
                // A failed feed still closes the dialog, leaving the header and counters in place
                // with no list adapter.
                loadingDialog.dismiss();
            }

        });
    }

    void findViews() {
        info=  findViewById(R.id.info);
        infoLayoutManager = new LinearLayoutManager(this);
        name = findViewById(R.id.name);
        icon = findViewById(R.id.icon);
        root = findViewById(R.id.root);
        sub = findViewById(R.id.sub);
        status_textview = findViewById(R.id.status);
        toolbar = findViewById(R.id.toolbar);
        ban = findViewById(R.id.ban);
        collapsingToolbarLayout = findViewById(R.id.collapsingToolbarLayout);
        list = findViewById(R.id.list);
    }

    /**
     * init also runs again after each successful subscribe or unsubscribe. That re-registers the
     * listeners and re-reads the viewer's subscription list.
     */
    void init() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        collapsingToolbarLayout.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
       // On the viewer's own profile both buttons are hidden. Otherwise the viewer's own data is
       // fetched to decide the subscribe label.
       if(account.getUid().equals(uid)) {
           sub.setVisibility(View.GONE);
           ban.setVisibility(View.GONE);
       } else {
           usersProfilesManager.getUserData(account.getUid(), new Interfaces.LoadListener() {
               @Override
               public void onLoaded(String response) {
                   HashMap<String,Object> map = JsonManager.toHashMap(response);
                   // The viewer's sublist is scanned for this profile's uid, and a match switches
                   // the label to unsubscribe; with no match the label stays as it was. The loop
                   // variable shadows the field, hence ProfileActivity.this.uid.
                   for(String uid : JsonManager.toStringArrayList(map.get("sublist").toString())) {
                       if(uid.equals(ProfileActivity.this.uid)) {
                           sub.setText(R.string.unsubscribe);
                       }
                   }
               }

               @Override
               public void onError(String error) {
                   Toast.makeText(getApplicationContext(), "Error",Toast.LENGTH_LONG).show();
               }
           });
       }
       // The ban button is made visible only for a moderator looking at someone else's profile,
       // comparing the intent's uid, which is the same value stored in the uid field.
       if(account.isModerator() && !getIntent().getStringExtra("uid").equals(account.getUid()))
       {
           ban.setVisibility(View.VISIBLE);
        }
       ban.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               new AppBottomDialog.EditTextBuilder(ProfileActivity.this,new AppBottomDialog.EditTexts(getApplicationContext()).add("Reason"))
                       .setTitle("Ban").setListener(new AppBottomDialog.InputListener() {
                           @Override
                           public void onInput(ArrayList<EditText> editTexts, int i) {
                                      // Only button index 1 sends the ban; any other index does
                                      // nothing. The reason is the text of the single "Reason"
                                      // field.
                                      if(i == 1) {
                                          String reason = editTexts.get(0).getText().toString();
                                          ModerateManager moderateManager = new ModerateManager(ProfileActivity.this);
                                          moderateManager.ban(getIntent().getStringExtra("uid"), reason, new Interfaces.OnResponse() {
                                              @Override
                                              public void onResponse(ResponseMessage response) {
                                                  // Whatever the moderation call returns is shown
                                                  // through its toString.
                                                  Toast.makeText(ProfileActivity.this, response.toString(), Toast.LENGTH_SHORT).show();
                                              }
                                          });
                                      }
                           }
                       })
                       .setOkButton(R.string.ok)
                       .setCancelButton(R.string.cancel).show();
           }
       });
       sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.show();
                // The label is the only record of subscription state: if it equals the unsubscribe
                // string, the viewer currently follows this user, so the click unsubscribes.
                if (sub.getText().toString().equals(getString(R.string.unsubscribe))) {
                    account.unsubFrom(getIntent().getStringExtra("uid"), new Interfaces.SubInterface() {
                        @Override
                        public void onSuccess() {
                            sub.setText(R.string.subscribe);
                            loadingDialog.dismiss();
                            init();
                        }
                        @Override
                        public void onError(String error, double code) {
                            loadingDialog.dismiss();
                            // For code -1 the generic failure text is shown, and for -2 the
                            // connection error plus the message. Any other code shows "#" and the
                            // code as an integer; for example, 403.0 becomes "#403 " followed by
                            // the error.
                            if (code == -1) {
                                Snackbar.make(root, getString(R.string.fail), Snackbar.LENGTH_SHORT).show();
                            } else if (code == -2) {
                                Snackbar.make(root, getString(R.string.connerror).concat(": ").concat(error), Snackbar.LENGTH_SHORT).show();
                            } else {
                                Snackbar.make(root, "#".concat(String.valueOf(Double.valueOf(code).intValue())).concat(" ").concat(error), Snackbar.LENGTH_SHORT).show();
                            }

                        }
                    });
                } else {
                    loadingDialog.show();
                    account.subTo(getIntent().getStringExtra("uid"), new Interfaces.SubInterface() {
                        @Override
                        public void onSuccess() {
                            sub.setText(R.string.unsubscribe);
                            loadingDialog.dismiss();
                            init();
                        }

                        @Override
                        public void onError(String error, double code) {
                            // Same code-to-message mapping as the unsubscribe branch, with the
                            // dialog dismissed afterwards.
                            if (code == -1) {
                                Snackbar.make(root, getString(R.string.fail), Snackbar.LENGTH_SHORT).show();
                            } else if (code == -2) {
                                Snackbar.make(root, getString(R.string.connerror).concat(": ").concat(error), Snackbar.LENGTH_SHORT).show();
                            } else {
                                Snackbar.make(root, "#".concat(String.valueOf(Double.valueOf(code).intValue())).concat(" ").concat(error), Snackbar.LENGTH_SHORT).show();
                            }
                            loadingDialog.dismiss();

                        }
                    });
                }
            }
        });
    }
    /**
     * Builds the counter grid from mData. Followers is display-only, while codes, moreblocks and
     * projects each open a list for this user.
     */
    void initMenu() {
        infoAdapter = new InfoAdapter(new InfoBuilder()
                .add(R.string.subscribers, mData.get("followers").toString())
                .add(R.string.codes,String.valueOf(MathUtil.fromObject(mData.get("codes_count"))), new InfoBuilder.Click() {
                    @Override
                    public void onClick() {
                        Intent i = new Intent();
                        i.setClass(ProfileActivity.this, ViewActivity.class);
                        i.putExtra("uid",getIntent().getStringExtra("uid"));
                        i.putExtra("title",getString(R.string.codes));
                        i.putExtra("type",ViewActivity.TYPE_USERCODES);
                          startActivity(i);
                    }
                })
                .add(R.string.moreblocks,String.valueOf(MathUtil.fromObject(mData.get("moreblocks_count"))), new InfoBuilder.Click() {
                    @Override
                    public void onClick() {
                        Intent i = new Intent();
                        i.setClass(ProfileActivity.this,ViewActivity.class);
                                i.putExtra("uid",getIntent().getStringExtra("uid"));
                                i.putExtra("title",getString(R.string.moreblocks));
                                i.putExtra("type",ViewActivity.TYPE_USERMOREBLOCKS);
                                startActivity(i);
                    }
                })
                .add(R.string.projects,String.valueOf(MathUtil.fromObject(mData.get("projects_count"))),new InfoBuilder.Click() {
                    // Projects go to UserPublishedProjects, which receives only the uid.
                    @Override
                    public void onClick() {
                        Intent i = new Intent();
                        i.putExtra("uid",getIntent().getStringExtra("uid"));
                        i.setClass(ProfileActivity.this,UserPublishedProjects.class);
                        startActivity(i);
                    }
                })
                .getData());
        // Four columns match the four add calls, so the counters can sit side by side in one row.
        info.setNumColumns(4);
        info.setAdapter(infoAdapter);
    }
}
