/*
 * Main screen after login. onCreate publishes the activity, its context and its fragment manager
 * through ContextContainer, builds the shared notification manager, publish dialog and account,
 * then wires the views, the toolbar and the bottom navigation, and sends the user to LoginActivity
 * when no account is logged in. Each bottom tab swaps a fragment into the frame and records its
 * index in ValuesContainer.MAIN_BOTTOM_POS, which onResume uses to restore the selection. A file
 * picked for request 1000 is uploaded in onActivityResult and its URL is handed to the publish
 * dialog. updateCount fetches the new-notification count into the toolbar badge, but only while
 * the activity is in the foreground.
 */
package com.bralelio.code.two.activities;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.brilevel.loadingdialog.LoadingDialog;
import com.brilevel.sketchwaremanager.projectmanager.ProjectManager;
import com.brilevel.sketchwaremanager.projectmanager.UploadManager;
import com.bralelio.code.two.R;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.containers.ValuesContainer;
import com.bralelio.code.two.dialogs.PostPublishDialog;
import com.bralelio.code.two.fragments.ChatsFragment;
import com.bralelio.code.two.fragments.FeedFragment;
import com.bralelio.code.two.fragments.MoreFragment;
import com.bralelio.code.two.fragments.ProjectMarketFragment;
import com.bralelio.code.two.fragments.SearchFragment;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.Account;
import com.bralelio.code.two.managers.NotificationManager;
import com.bralelio.code.two.utils.Debugger;
import com.bralelio.code.two.utils.FileUtil;
import com.bralelio.code.two.utils.MathUtil;
import com.bralelio.code.two.utils.ThreadLoader;

import java.util.HashMap;

public class MainActivity extends AppCompatActivity {
    protected FragmentTransaction fragmentTransaction;
    /**
     * Static so other classes can reach the frame through MainActivity; every onCreate overwrites
     * it, so it refers to the view of the newest instance.
     */
    public static FrameLayout frameLayout;
    private AHBottomNavigation bottomNavigationView;
    private Toolbar toolbar;
    public View toolbardivider;
    /**
     * Static like frameLayout; onCreateOptionsMenu binds it to the toolbar search item.
     */
    public static MaterialSearchView searchView;
    /**
     * Written by the upload work in onActivityResult and read by the result handler after it; only
     * meaningful while uploaded is still true.
     */
    private HashMap<String, Object> uploadFileResponse;
    private boolean uploaded;
    private LoadingDialog loadingDialog;
    /**
     * Count badge inside the notifications action view; it stays null until onCreateOptionsMenu
     * runs, so every use checks for null.
     */
    TextView notification_counter;
    /**
     * Static and replaced on each onCreate; the upload result handler adds uploaded file URLs to
     * it.
     */
    public static PostPublishDialog postPublishDialog;
    public Account account;
    /**
     * Static and rebuilt in each onCreate; updateCount, the market tab and the notification icon
     * all go through this instance.
     */
    public static NotificationManager notificationManager;
    /**
     * Toolbar search item, null until the options menu is inflated after onCreate, so the tab
     * listener checks it before toggling its visibility.
     */
    MenuItem search;
    protected String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //Initial context
        ContextContainer.context = getApplicationContext();
        // These statics, with the context above, must be set before the helpers below, which are
        // built from ContextContainer.activity or ContextContainer.context.
        ContextContainer.activity = this;
        ContextContainer.fragmentManager = getSupportFragmentManager();
        System.out.println(ProjectManager.nextFreeId());

        //Debugger
        Debugger.init(ContextContainer.context);

        //NotificationManager
        notificationManager = new NotificationManager(ContextContainer.activity);

        //StrictMode
        StrictMode.VmPolicy.Builder builder = new  StrictMode.VmPolicy.Builder();
        // A builder with no detect calls yields a VM policy that checks nothing, and it replaces
        // whatever VM policy was set before.
        StrictMode.setVmPolicy(builder.build());

        //PostPublishDialog
        postPublishDialog = new PostPublishDialog(ContextContainer.activity);

        //Account
        account = new Account(ContextContainer.activity);

        //Permission
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);

        //Views
        setContentView(R.layout.activity_main);
        // setContentView must come first: initViews looks views up in the inflated layout, init
        // needs the toolbar, and initBottomNav needs the navigation view.
        initViews();
        init();
        initBottomNav();

        //If not login, switch to LoginActivity
        if (!account.isLogin()) {
            // The UI is built before this check, so when the account is not logged in, finish()
            // closes an already set-up screen after starting LoginActivity.
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 1000 is handled, and a result without a data URI does nothing. A null
        // result intent makes getData throw, and the outer catch turns that into the error toast.
        if (requestCode == 1000) {
            try {
                if (intent.getData() != null) {
                    // uploaded starts true and only the background runnable can clear it, on any
                    // upload failure. The UI runnable then reads it to decide whether
                    // uploadFileResponse is usable.
                    uploaded = true;
                    // Kept in a field so the second runnable can dismiss it whatever the outcome
                    // of the upload.
                    loadingDialog = new LoadingDialog(this, LoadingDialog.STYLE_DEFAULT).show();
                    new ThreadLoader(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // Any exception from path conversion or the upload leaves
                                // uploadFileResponse unchanged and marks the upload as failed.
                                uploadFileResponse = UploadManager.Uploader.uploadFile(FileUtil.convertUriToFilePath(getApplicationContext(), intent.getData()), account.getEmail(), account.getPassword());
                            } catch (Exception e) {
                                uploaded = false;
                            }
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            if (uploaded) {
                                // A code of 0 means success: a response with code 0 and a url adds
                                // that URL to the publish dialog, while code 3 with a message only
                                // shows the message.
                                if (MathUtil.fromObject(uploadFileResponse.get("code")) == 0) {
                                    postPublishDialog.addFile(uploadFileResponse.get("url").toString());
                                } else {
                                    Toast.makeText(getApplicationContext(), uploadFileResponse.get("message").toString(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "An error has been occured! This file cannot be added!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                System.out.println(e);
                Toast.makeText(getApplicationContext(), "An error has been occured! This file cannot be added!", Toast.LENGTH_SHORT).show();

            }
        }
    }
    /**
     * Cleared in onResume and set in onPause and onStop; updateCount skips the network request
     * while it is true.
     */
    boolean isPaused = false;

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // Reset on every resume so code reading ContextContainer gets this instance and its
        // fragment manager again.
        ContextContainer.fragmentManager = getSupportFragmentManager();
        ContextContainer.context = getApplicationContext();
        ContextContainer.activity = this;
        // Restores the tab recorded in MAIN_BOTTOM_POS when the shown tab differs, then refreshes
        // the badge.
        if (bottomNavigationView != null && bottomNavigationView.getCurrentItem() != ValuesContainer.MAIN_BOTTOM_POS) {
            bottomNavigationView.setCurrentItem(ValuesContainer.MAIN_BOTTOM_POS);
        }
        updateCount();

    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isPaused = true;
    }

    public void initViews() {
        frameLayout = findViewById(R.id.frame);
        bottomNavigationView = findViewById(R.id.bottomnav);
        toolbar = findViewById(R.id.toolbar);
        searchView = findViewById(R.id.search_view);
        toolbardivider = findViewById(R.id.toolbardivider);
    }

    public void init() {
        setSupportActionBar(toolbar);
    }

    /**
     * Kept as a field so the tab listener can change the drawables of items 2 and 3.
     */
    AHBottomNavigationAdapter ahBottomNavigationAdapter;

    private void initBottomNav() {
        ahBottomNavigationAdapter = new AHBottomNavigationAdapter(this, R.menu.bottommainmenu);
        ahBottomNavigationAdapter.setupWithBottomNavigation(bottomNavigationView);
        // Building the navigation resets the stored tab to the feed.
        ValuesContainer.MAIN_BOTTOM_POS = 0;
        bottomNavigationView.setAccentColor(Color.parseColor("#0091EA"));
        bottomNavigationView.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                updateCount();
                // Every selection first resets the chats and market icons to their outline forms,
                // and cases 2 and 3 then set the filled icon, so only the active one of those two
                // is filled.
                ahBottomNavigationAdapter.getNavigationItem(3).setDrawable(R.drawable.outline_shop_black_36);
                ahBottomNavigationAdapter.getNavigationItem(2).setDrawable(R.drawable.outline_chat_bubble_outline_black_36);
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // The divider starts visible and cases 0, 1 and 4 hide it, so it shows only on the
                // chats and market tabs.
                toolbardivider.setVisibility(View.VISIBLE);
                switch (position) {
                    case 0:
                        fragmentTransaction.replace(R.id.frame, new FeedFragment());
                        ValuesContainer.MAIN_BOTTOM_POS = 0;
                        if (search != null) {
                            search.setVisible(false);
                        }
                        toolbardivider.setVisibility(View.GONE);
                        break;
                    case 1:
                        fragmentTransaction.replace(R.id.frame, new SearchFragment());
                        ValuesContainer.MAIN_BOTTOM_POS = 1;
                        if (search != null) {
                            search.setVisible(true);
                        }
                        toolbardivider.setVisibility(View.GONE);
                        break;
                    case 2:
                        ahBottomNavigationAdapter.getNavigationItem(2).setDrawable(R.drawable.round_chat_bubble_black_36);
                        fragmentTransaction.replace(R.id.frame, new ChatsFragment());
                        ValuesContainer.MAIN_BOTTOM_POS = 2;
                        if (search != null) {
                            search.setVisible(true);
                        }
                        break;
                    case 3:
                        fragmentTransaction.replace(R.id.frame, new ProjectMarketFragment());
                        ahBottomNavigationAdapter.getNavigationItem(3).setDrawable(R.drawable.round_shop_black_36);
                        ValuesContainer.MAIN_BOTTOM_POS = 3;
                        if (search != null) {
                            search.setVisible(false);
                        }

                        // Opening the market tab clears the badge on item 3 and marks every
                        // notification read through the manager.
                        bottomNavigationView.setNotification("", 3);
                        notificationManager.readAll();
                        break;
                    case 4:
                        if (search != null) {
                            search.setVisible(false);
                        }
                        toolbardivider.setVisibility(View.GONE);
                        fragmentTransaction.replace(R.id.frame, new MoreFragment());
                        ValuesContainer.MAIN_BOTTOM_POS = 4;
                        break;
                }
                // A position outside 0 to 4 still commits, with no fragment replaced.
                fragmentTransaction.commit();
                return true;
            }
        });
        // Selects the feed tab once the listener is in place.
        bottomNavigationView.setCurrentItem(0);
        updateCount();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_main, menu);
        MenuItem item = menu.findItem(R.id.actionNotifications);
        View view = item.getActionView();
        // The badge starts hidden; updateCount shows it only for a non-zero count.
        notification_counter = view.findViewById(R.id.txtCount);
        notification_counter.setVisibility(View.GONE);
        search = menu.findItem(R.id.action_search);
        // Binding the item lets the search view open from it. While the view is open, the item and
        // the title are hidden, and closing it restores the app name and the item.
        searchView.setMenuItem(search);
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                search.setVisible(false);
                getSupportActionBar().setTitle("");
            }

            @Override
            public void onSearchViewClosed() {
                getSupportActionBar().setTitle(R.string.app_name);
                search.setVisible(true);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the bell marks all notifications read, opens the notification list in
                // ViewActivity, and hides the badge without waiting for a new count.
                notificationManager.readAll();
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, ViewActivity.class);
                intent.putExtra("type", ViewActivity.TYPE_NOTIFICATION);
                intent.putExtra("title", getString(R.string.title_notification));
                startActivity(intent);
                notification_counter.setVisibility(View.GONE);
            }
        });
        return true;
    }
    Menu menu;

    public void updateCount() {
        System.out.println("Called");
        // Nothing is requested while the activity is paused, stopped or destroyed.
        if (!isDestroyed() && !isPaused) {
            notificationManager.getNewNotificationCount(new Interfaces.DataListener() {
                @Override
                public void onSuccess(Object value) {
                    try {
                        // The value is parsed as an int: "4" shows the badge with the text 4, "0"
                        // hides it, and a non-numeric value throws and also hides it. While the
                        // badge is still null, before the menu exists, the result is dropped.
                        int count = Integer.valueOf(value.toString());
                        if (notification_counter == null) {
                        } else if (count == 0) {
                            notification_counter.setVisibility(View.GONE);
                        } else {
                            notification_counter.setVisibility(View.VISIBLE);
                            notification_counter.setText(value.toString());
                        }
                    } catch (Exception e) {
                        if (notification_counter != null) {
                            notification_counter.setVisibility(View.GONE);
                        }
                    }
                }

                // Errors are ignored, so the badge keeps its last state.
                @Override
                public void onError(String errorMsg) {

                }
            });
        }
    }
}
