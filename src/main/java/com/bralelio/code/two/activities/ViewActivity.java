/*
 * A host screen that shows one fragment, chosen by comparing the int "type" extra with the TYPE_
 * constants, and titles itself with the "title" extra. onCreateOptionsMenu builds a toolbar menu
 * for the same type: search for the lists and codes screens, and a publish action for the code
 * editor. The publish action sends the editor text to CodesManager. A picked image with request
 * code 10000 is uploaded, set as the profile icon, and the account fragment is refreshed.
 * searchView and CodeEdit.syntaxHighlightEditor are static fields, so each new instance of this
 * screen or of CodeEdit replaces them.
 */
package com.bralelio.code.two.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.brilevel.loadingdialog.LoadingDialog;
import com.bralelio.code.two.R;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.fragments.AcccountFragment;
import com.bralelio.code.two.fragments.CodesFragment;
import com.bralelio.code.two.fragments.ListFragment;
import com.bralelio.code.two.fragments.NotificationFragment;
import com.bralelio.code.two.fragments.PrivateProjectsFragment;
import com.bralelio.code.two.fragments.UserCodesFragment;
import com.bralelio.code.two.fragments.UserMoreblocksFragment;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.Account;
import com.bralelio.code.two.managers.CodesManager;
import com.bralelio.code.two.managers.UploadManager;
import com.bralelio.code.two.utils.FileUtil;
import com.bralelio.code.two.utils.MathUtil;
import com.bralelio.code.two.utils.ThreadLoader;
import com.bralelio.code.two.widgets.SyntaxHighlightEditor;

import java.util.ArrayList;
import java.util.HashMap;

import net.jalvarex.app.appbottomdialog.AppBottomDialog;

public class ViewActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private FrameLayout frameLayout;
    protected FragmentTransaction fragmentTransaction;
    protected LoadingDialog loadingDialog;
    HashMap<String, Object> respdata;
    /**
     * Type codes compared with the "type" extra. A missing extra reads as -1 and matches none, so
     * no fragment is added, though the empty transaction still commits.
     */
    public static int TYPE_ACCOUNT = 1;
    @Deprecated
    public static int TYPE_LISTS = 2;
    public static int TYPE_CODEEDIT = 3;
    public static MaterialSearchView searchView;
    MenuItem search;
    /**
     * Set only for TYPE_ACCOUNT; a successful icon change calls init on it to redraw the account.
     */
    AcccountFragment acccountFragment;
    public static int TYPE_NOTIFICATION = 4;
    public static int TYPE_CODES = 0;
    /**
     * Set only for TYPE_CODES; the search query for that type is forwarded to it.
     */
    CodesFragment codesFragment;
    public static int TYPE_USERCODES = 5;
    public static int TYPE_USERMOREBLOCKS = 6;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any fragment is created; the icon upload below reads its email and password
        // from here.
        PrivateProjectsFragment.account = new Account(this);
        ContextContainer.context = getApplicationContext();
        ContextContainer.activity = this;
        // Points ContextContainer at this activity and its fragment manager.
        ContextContainer.fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_view);
        findViews();
        init();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10000: a picked image for the new profile icon; a cancelled pick does nothing
        if (requestCode == 10000 && resultCode == RESULT_OK) {

            // A new dialog is created for each pick, replacing any previous one held in this
            // field.
            loadingDialog = new LoadingDialog(this, LoadingDialog.STYLE_DEFAULT);
            loadingDialog.show();
            new ThreadLoader(new Runnable() {
                @Override
                public void run() {
                    try {
                        respdata = UploadManager.Uploader.uploadImage(FileUtil.convertUriToFilePath(getApplicationContext(), data.getData()), PrivateProjectsFragment.account.getEmail(), PrivateProjectsFragment.account.getPassword());
                    } catch (Exception e) {
                        respdata = new HashMap<>();
                        // Code -2 carries the exception's message, which may be null; the error
                        // branch below then falls back to R.string.error.
                        respdata.put("code", -2);
                        respdata.put("message", e.getMessage());
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    final Account account = new Account(ViewActivity.this);
                    if (MathUtil.fromObject(respdata.get("code")) == 0) {
                        // Two steps: the upload returns a URL, then changeProfileIcon registers
                        // it. Only after onChanged is the avatar stored locally and the account
                        // fragment re-initialised.
                        account.changeProfileIcon(respdata.get("url").toString(), new Interfaces.ChangeListener() {
                            @Override
                            public void onChanged() {
                                account.setAvatar(respdata.get("url").toString());
                                acccountFragment.init();
                                Toast.makeText(getApplicationContext(), R.string.changed, Toast.LENGTH_SHORT).show();
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onError(double code, String message) {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                loadingDialog.dismiss();
                            }
                        });
                    } else {
                        // A failed upload shows the server or exception message when there is one,
                        // otherwise the generic error string.
                        if (respdata.get("message") != null) {
                            Toast.makeText(getApplicationContext(),respdata.get("message").toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ViewActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        }
                        loadingDialog.dismiss();
                    }


                }
            });
        }

    }


    void findViews() {
        toolbar = findViewById(R.id.toolbar);
        frameLayout = findViewById(R.id.frame);
        searchView = findViewById(R.id.search_view);


    }

    void init() {
        setSupportActionBar(toolbar);
        // Title comes from the "title" extra; onSearchViewClosed restores it from the same extra.
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                finish();
            }


        });
        // At most one replace runs, because the type values are distinct; the nested else chain
        // checks them in turn.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (getIntent().getIntExtra("type", -1) == TYPE_ACCOUNT) {
            acccountFragment = new AcccountFragment();
            fragmentTransaction.replace(R.id.frame, acccountFragment);
        } else {
            if (getIntent().getIntExtra("type", -1) == TYPE_LISTS) {
                fragmentTransaction.replace(R.id.frame, new ListFragment());
            }else {
                if (getIntent().getIntExtra("type",-1) == TYPE_CODEEDIT) {
                    fragmentTransaction.replace(R.id.frame,new CodeEdit());
                } else {
                    if (getIntent().getIntExtra("type",-1) == TYPE_NOTIFICATION) {
                        fragmentTransaction.replace(R.id.frame,new NotificationFragment());
                    } else {
                        if (getIntent().getIntExtra("type",-1) == TYPE_CODES) {
                            codesFragment = new CodesFragment();
                            fragmentTransaction.replace(R.id.frame,codesFragment);
                        } else {
                            if (getIntent().getIntExtra("type",-1) == TYPE_USERCODES) {
                                fragmentTransaction.replace(R.id.frame,new UserCodesFragment());
                            } else {
                                if (getIntent().getIntExtra("type",-1) == TYPE_USERMOREBLOCKS) {
                                    fragmentTransaction.replace(R.id.frame,new UserMoreblocksFragment());
                                }
                            }
                        }
                    }
                }
            }
        }
        // Committed even when no type matched, leaving the frame empty.
        fragmentTransaction.commit();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
           // The menu depends on the same "type" extra. Lists inflate toolbar_main and hide its
           // item at index 1; while the search view is open, the search item and title are hidden
           // and then restored on close.
           if (getIntent().getIntExtra("type", -1) == TYPE_LISTS) {
            getMenuInflater().inflate(R.menu.toolbar_main, menu);
            menu.getItem(1).setVisible(false);
            search = menu.findItem(R.id.action_search);
            searchView.setMenuItem(search);
            searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
                @Override
                public void onSearchViewShown() {
                    search.setVisible(false);
                    getSupportActionBar().setTitle("");
                }

                @Override
                public void onSearchViewClosed() {
                    getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
                    search.setVisible(true);
                }
            });

        } else {
            if (getIntent().getIntExtra("type", -1) == TYPE_CODEEDIT) {
                // The code editor gets a publish item that is always shown as an action. It opens
                // a bottom dialog with a name field and an about field.
                menu.add(getString(R.string.publish)).setIcon(R.drawable.round_publish_black_24).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        AppBottomDialog.EditTextBuilder etb = new AppBottomDialog.EditTextBuilder(ViewActivity.this, new AppBottomDialog.EditTexts(getApplicationContext()).add(R.string.name).add(R.string.info_about_code, true));
                        etb.setTitle(getString(R.string.publish) + " " + getString(R.string.code)).setListener(new AppBottomDialog.InputListener() {
                            @Override
                            public void onInput(ArrayList<EditText> arrayList, int index) {
                                // Only dialog button index 1 goes on to publish; any other index
                                // does nothing.
                                if (index == 1) {
                                    // The name, about text and code, each followed by a newline,
                                    // are printed to standard output.
                                    System.out.println(
                                            arrayList.get(0).getText().toString().trim().concat("\n").concat(arrayList.get(1).getText().toString().trim().concat("\n"))
                                                    .concat(CodeEdit.syntaxHighlightEditor.getCleanText()));
                                    String name = arrayList.get(0).getText().toString().trim();
                                    String about = arrayList.get(1).getText().toString().trim() ;
                                    String codeText =  CodeEdit.syntaxHighlightEditor.getCleanText().trim();
                                    // Rejects only when all three trimmed texts are empty. For
                                    // example, an empty name and about with code "x" still go on
                                    // to upload.
                                    if (name.isEmpty() && about.isEmpty() && codeText.isEmpty() ) {
                                        Toast.makeText(ViewActivity.this,R.string.cannotbeempty,Toast.LENGTH_SHORT).show();
                                    } else {
                                        loadingDialog = new LoadingDialog(ViewActivity.this, LoadingDialog.STYLE_DEFAULT);
                                        loadingDialog.show();
                                        // The untrimmed field texts and editor text are sent,
                                        // although the emptiness check above used trimmed copies.
                                        new CodesManager(ViewActivity.this).uploadCode(arrayList.get(0).getText().toString(), arrayList.get(1).getText().toString(), CodeEdit.syntaxHighlightEditor.getCleanText(), new Interfaces.UploadListener() {
                                            @Override
                                            public void onUploaded() {
                                                loadingDialog.dismiss();
                                                Toast.makeText(getApplicationContext(), R.string.uploaded, Toast.LENGTH_SHORT).show();
                                                ViewActivity.this.finish();
                                            }

                                            @Override
                                            public void onError(double code, String message) {
                                                loadingDialog.dismiss();
                                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }


                        }).setOkButton(R.string.publish).setCancelButton(R.string.cancel).show();
                        // Returning false leaves the menu click unconsumed after the dialog is
                        // shown.
                        return false;
                    }
                }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                // For the codes screen, each change in the query text is forwarded to
                // codesFragment.search.
                if (getIntent().getIntExtra("type", -1) == TYPE_CODES) {
                    getMenuInflater().inflate(R.menu.menu_search_toolbar, menu);
                    MenuItem item = menu.findItem(R.id.action_search);
                    searchView.setMenuItem(item);
                    searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            codesFragment.search(newText);
                            return false;
                        }
                    });
                }
            }

        }
        return true;
    }
    /**
     * Editor fragment shown for TYPE_CODEEDIT. It stores its SyntaxHighlightEditor in a static
     * field, which the publish action reads to get the code text.
     */
    public static class CodeEdit extends Fragment {
        public static SyntaxHighlightEditor syntaxHighlightEditor;
        View view;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated with no parent, so the layout's own root parameters are not applied against
            // the container.
            view = inflater.inflate(R.layout.layout_codeedit, null);

            syntaxHighlightEditor = view.findViewById(R.id.syntaxHighlightEditor);
            return view;
        }

    }
}
