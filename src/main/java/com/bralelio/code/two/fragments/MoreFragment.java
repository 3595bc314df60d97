/*
 * Builds the More tab: a header for the current account and a vertical list of menu entries, each
 * of which opens a screen or a dialog. onCreateView creates the Account and MorePageBuilder, has
 * buildMenu register every entry, and only then takes the builder's adapter for the RecyclerView.
 * Login and moderator state set the header text and decide whether the moderation entry exists,
 * and both are read once per view creation. The publish entry leads to newmoreblock, which uploads
 * a stored moreblock as JSON, and to newPost, whose dialog lives in the static
 * MainActivity.postPublishDialog field that its own listeners read back.
 */
package com.bralelio.code.two.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.brilevel.loadingdialog.LoadingDialog;
import com.bralelio.code.two.R;
import com.bralelio.code.two.activities.FavouritesActivity;
import com.bralelio.code.two.activities.LoginActivity;
import com.bralelio.code.two.activities.MainActivity;
import com.bralelio.code.two.activities.ModerateActivity;
import com.bralelio.code.two.activities.OnlineFilesManageActivity;
import com.bralelio.code.two.activities.ProfileActivity;
import com.bralelio.code.two.activities.ProjectManagerActivity;
import com.bralelio.code.two.activities.TutorialAddActivity;
import com.bralelio.code.two.activities.TutorialsActivity;
import com.bralelio.code.two.activities.UserPublishedProjects;
import com.bralelio.code.two.activities.ViewActivity;
import com.bralelio.code.two.builders.MorePageBuilder;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.dialogs.EditTextDialog;
import com.bralelio.code.two.dialogs.PostPublishDialog;
import com.bralelio.code.two.dialogs.RadioButtonDialog;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.Account;
import com.bralelio.code.two.managers.FeedManager;
import com.bralelio.code.two.managers.GlideManager;
import com.bralelio.code.two.managers.MoreblocksManager;
import com.bralelio.code.two.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import net.jalvarex.app.appbottomdialog.AppBottomDialog;

/**
 * Fields stay null until onCreateView runs, and buildMenu, newmoreblock and the click listeners
 * all use them, so none of these may be called earlier.
 */
public class MoreFragment extends Fragment
{
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    MorePageBuilder morePageBuilder;
    /**
     * account is public and is replaced with a new Account each time the view is created.
     */
    public Account account;
    Button openprofile;
    TextView name,email;
    ImageView icon;
    /**
     * moreblocksManager supplies the local moreblock list for newmoreblock and also performs its
     * upload.
     */
    MoreblocksManager moreblocksManager;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated without attaching it to the container, as required when the
        // fragment returns the view itself.
        View view = inflater.inflate(R.layout.fragment_more, container, false);

        moreblocksManager = new MoreblocksManager(getActivity());

        recyclerView = view.findViewById(R.id.recycler);

        // The account must exist before buildMenu runs, because buildMenu checks isModerator while
        // building and some entries read getUid when clicked.
        account = new Account(getActivity());

        icon = view.findViewById(R.id.icon);
        email = view.findViewById(R.id.email);
        name = view.findViewById(R.id.name);

        openprofile = view.findViewById(R.id.button_openprofile);

        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);

        // The builder gets the application context, while its adapter is built with the activity
        // below.
        morePageBuilder = new MorePageBuilder(getActivity().getApplicationContext());

        // buildMenu must run before getAdapter, so that every entry, including the optional
        // moderation one, is in place when the adapter is taken.
        buildMenu();

        // Draws a vertical divider between the entries of the linear list.
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));

        recyclerView.setAdapter(morePageBuilder.getAdapter(getActivity()));

        // When logged out only the button text changes, and email and name keep whatever the
        // layout sets.
        if(account.isLogin())
        {
            openprofile.setText(R.string.open_profile);
            email.setText(account.getEmail());
            name.setText(account.getName());
        }
        else openprofile.setText(R.string.log_in);

        openprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked again on each click instead of reusing the result from view
                // creation.
                if(account.isLogin())
                {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ProfileActivity.class);
                    System.out.println(account.getUid());
                    // The profile screen receives the account's uid under the key "uid".
                    intent.putExtra("uid",account.getUid());
                    startActivity(intent);
                }
                else
                    {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
            }
        });

        // The avatar is requested whatever the login state, with the application context and null
        // for the last argument.
        GlideManager.commit(icon, account.getAvatar(), getActivity().getApplicationContext(), null);

        return view;
    }
    /**
     * Registers the entries in display order. Some add calls pass a string resource id and others
     * an already resolved string, and getString needs the fragment to be attached, which holds
     * while onCreateView runs.
     */
    public void buildMenu()
    {
        morePageBuilder.add(getString(R.string.account), R.drawable.ic_account, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ViewActivity.class);
                // ViewActivity picks its content from the "type" extra and its heading from
                // "title".
                intent.putExtra("type",ViewActivity.TYPE_ACCOUNT);
                intent.putExtra("title",getString(R.string.account));
                startActivity(intent);
            }
        });
        morePageBuilder.add(R.string.favourites, R.drawable.ic_turn_in_not, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FavouritesActivity.class));
            }
        });
        morePageBuilder.add(getString(R.string.publish), R.drawable.ic_post_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publish opens a bottom menu inflated from R.menu.publishmenu. The switch handles
                // four item ids (code editor, new moreblock, new post and new tutorial), and any
                // other id does nothing.
                new AppBottomDialog.MenuBuilder(getActivity(),R.menu.publishmenu)
                        .setTitle(R.string.publish)
                        .setOnMenuItemClickListener(new AppBottomDialog.MenuBuilder.OnMenuItemClickListener() {
                            @Override
                            public void onMenuItemClick(MenuItem item) {
                                switch (item.getItemId())
                                {
                                    case R.id.menucode:
                                        Intent intent = new Intent();
                                        intent.putExtra("type",ViewActivity.TYPE_CODEEDIT);
                                        intent.putExtra("title","Code Editor");
                                        intent.setClass(getActivity(),ViewActivity.class);
                                        startActivity(intent);
                                        break;
                                    case R.id.menumoreblock:
                                        newmoreblock();
                                        break;
                                    case R.id.menupost:
                                        newPost();
                                        break;
                                    case R.id.tutorial:
                                        Intent intent1 = new Intent();
                                        intent1.setClass(getContext(), TutorialAddActivity.class);
                                        startActivity(intent1);
                                        break;
                                }
                            }
                        })
                        .show();
            }
        });

        // Only moderators get this entry, so for everyone else the entries below it sit one
        // position earlier. The check is made once per view creation.
        if(account.isModerator())
        morePageBuilder.add(getString(R.string.moderate), R.drawable.ic_assigment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ModerateActivity.class);
                startActivity(intent);
            }
        });
        morePageBuilder.add(getString(R.string.projectmanager), R.drawable.ic_folder, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ProjectManagerActivity.class);
                startActivity(intent);
            }
        });
        morePageBuilder.add(R.string.codes, R.drawable.round_code_black_48, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ViewActivity.class);
                // Codes and moreblocks both go to ViewActivity with a "list" extra that names the
                // list, but they use different type constants.
                intent.putExtra("type",ViewActivity.TYPE_CODES);
                intent.putExtra("list","codes");
                intent.putExtra("title",getString(R.string.codes));
                startActivity(intent);
            }
        });
        morePageBuilder.add(R.string.moreblocks, R.drawable.outline_extension_black_48, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ViewActivity.class);
                intent.putExtra("type",ViewActivity.TYPE_LISTS);
                intent.putExtra("list","moreblocks");
                intent.putExtra("title",getString(R.string.moreblocks));
                startActivity(intent);
            }
        });
        morePageBuilder.add(R.string.tutorials, R.drawable.round_school_black_48, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), TutorialsActivity.class);
                startActivity(intent);
            }
        });
        morePageBuilder.add(R.string.my_uploaded_projects, R.drawable.outline_shop_black_48, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), UserPublishedProjects.class);
                // The uid is read at click time, so it reflects the account at that moment,
                // whether logged in or not.
                intent.putExtra("uid",account.getUid());
                startActivity(intent);
            }
        });
        morePageBuilder.add(R.string.your_uploaded_files, R.drawable.outline_cloud_black_48, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), OnlineFilesManageActivity.class);
                startActivity(intent);
            }
        });
        morePageBuilder.add(R.string.termsofuse, R.drawable.ic_assigment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog is dismissed in both callbacks, so it closes whether the
                // request succeeds or fails.
                final LoadingDialog loadingDialog = new LoadingDialog(getActivity()).show();
                // A GET request through NetworkUtil fetches the terms text, and requestThreaded
                // delivers the body as a string to the listener.
                new NetworkUtil.Builder(getActivity())
                        .url("https://rules.example/api/rules/index.php")
                        .type(NetworkUtil.Type.PARAM)
                        .method(NetworkUtil.Method.GET)
                        .requestThreaded(new NetworkUtil.Listener() {
                            @Override
                            public void onResponse(String tag, String response) {
                                // The response body is rendered as HTML, so markup in it shows as
                                // styled text in the bottom dialog.
                                new AppBottomDialog.MessageBuilder(getActivity())
                                        .setTitle(R.string.termsofuse)
                                        .setMessage(Html.fromHtml(response))
                                        .getDialog()
                                        .setOkButton(R.string.ok, new AppBottomDialog.Builder.onButtonClickListener() {
                                            // The OK listener is empty, so pressing the button
                                            // adds no action of its own.
                                            @Override
                                            public void onClicked() {

                                            }
                                        })
                                        .show();
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onErrorResponse(String tag, String message) {
                                loadingDialog.dismiss();
                                // The error message from NetworkUtil is shown unchanged in a short
                                // toast.
                                Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }
    /**
     * Runs two dialogs in sequence: a radio list to choose a stored moreblock, then a form for a
     * name and a description. Confirming the form uploads the chosen moreblock with those texts.
     */
    public void newmoreblock()
    {
        // Each entry must hold a non-null "name" and "reserved1", since both are read with
        // toString, and may hold any "data" object.
        final ArrayList<HashMap<String, Object>> moreblocks = moreblocksManager.getList();
        // array is built parallel to moreblocks, so the position the radio dialog reports indexes
        // the list directly. With three moreblocks, picking the second gives pos 1, which reads
        // moreblocks.get(1).
        String[] array = new String[moreblocks.size()];
        for (int i = 0; i < moreblocks.size(); i++) array[i] = moreblocks.get(i).get("name").toString();
        new RadioButtonDialog(getActivity())
                .setArray(array)
                .build()
                .listener(new Interfaces.onItemClick() {
                    @Override
                    public void onClick(final int pos) {
                        // The form's fields keep the order they were added in, so editTexts index
                        // 0 is the name and index 1 is the description.
                        new AppBottomDialog.EditTextBuilder(getActivity(),
                                new AppBottomDialog.EditTexts(getContext())
                                        .add(R.string.name)
                                        .add(R.string.infoaboutmoreblock)
                                )
                                .setTitle(R.string.addmoreblock)
                                .setOkButton(R.string.upload)
                                .setCancelButton(R.string.cancel)
                                .setListener(new AppBottomDialog.InputListener() {
                                    @Override
                                    public void onInput(ArrayList<EditText> editTexts, int id) {
                                        // Only button id 1 continues to the upload, and any other
                                        // id returns without doing anything.
                                        if (id != 1) return;
                                        // LinkedHashMap keeps insertion order, so Gson writes the
                                        // keys as data, reserved1, name.
                                        final HashMap<String,Object> moreblock = new LinkedHashMap<>();
                                        // data is copied as its original object and serialized by
                                        // Gson, while reserved1 and name are stored as strings.
                                        moreblock.put("data",moreblocks.get(pos).get("data"));
                                        moreblock.put("reserved1",moreblocks.get(pos).get("reserved1").toString());
                                        moreblock.put("name",moreblocks.get(pos).get("name").toString());
                                        // The arguments go name, description, then the JSON of the
                                        // chosen moreblock, and the result arrives through the
                                        // listener.
                                        moreblocksManager.uploadMoreblock(editTexts.get(0).getText().toString(),
                                                editTexts.get(1).getText().toString(),
                                                new Gson().toJson(moreblock),
                                                new Interfaces.UploadListener()
                                                {
                                                    @Override
                                                    public void onUploaded() {
                                                        Toast.makeText(getActivity(), R.string.uploaded,Toast.LENGTH_SHORT).show();
                                                    }

                                                    @Override
                                                    public void onError(double progress, String error) {
                                                        // The progress value passed with an error is not
                                                        // shown; only the message is.
                                                        Toast.makeText(getActivity(), error,Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                    }
                                })
                                .show();
                    }
                })
                .show();
    }
    /**
     * A new dialog replaces whatever MainActivity.postPublishDialog held. The listeners below read
     * that static field when they run instead of keeping a local reference, so they act on
     * whichever dialog is stored there at that moment.
     */
    public void newPost()
    {
        MainActivity.postPublishDialog = new PostPublishDialog(getActivity());
        MainActivity.postPublishDialog
                .addAddFileButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The add-file menu has two rows: position 0 picks from the gallery and
                        // any other position asks for a URL.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("MENU");
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>
                                (getActivity(), android.R.layout.simple_list_item_1);
                        arrayAdapter.add(getString(R.string.from_gallery));
                        arrayAdapter.add(getString(R.string.fromurl));
                        builder.setAdapter(arrayAdapter,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == 0)
                                        {
                                            Intent intent = new Intent(Intent.ACTION_PICK);
                                            intent.setType("*/*");
                                            ContextContainer.activity.startActivityForResult(intent, 1000);
                                        }
                                        else
                                        {
                                            new EditTextDialog(getActivity())
                                                    .build(R.string.fromurl, new EditTextDialog.onInput() {
                                                        @Override
                                                        public void onSuccess(final String input) {
                                                            // The entered text is added to the dialog's file
                                                            // list exactly as typed.
                                                            MainActivity.postPublishDialog.addFile(input);
                                                        }
                                                    })
                                                    .show();
                                        }
                                    }
                                });
                        builder.show();
                    }
                })
                .setOnPublishClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The post is built from the dialog's current text and file list at the
                        // moment publish is pressed.
                        new FeedManager(getActivity()).addPost(
                                MainActivity.postPublishDialog.getText().toString(),
                                MainActivity.postPublishDialog.getListFiles(),
                                new Interfaces.UploadListener() {
                                    @Override
                                    public void onUploaded() {
                                        // Result toasts use ContextContainer.context instead of
                                        // this fragment's activity.
                                        Toast.makeText(ContextContainer.context,R.string.uploaded, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onError(double progress, String error) {
                                        Toast.makeText(ContextContainer.context,error, Toast.LENGTH_SHORT).show();
                                    }
                                });
                        // The dialog is dismissed right after addPost returns, without waiting for
                        // either upload callback.
                        MainActivity.postPublishDialog.dismiss();
                    }
                })
                .show();
    }

}
