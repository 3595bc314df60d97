/*
 * Shows the user's chat list from SketchcodeMessengerManager and lets the user add a chat through
 * the floating button. loadList hides the list behind the progress bar, builds a ChatsAdapter from
 * the result, then attaches it and hooks MainActivity's shared search view to the adapter's
 * filter. Adding a chat reloads the whole list, and any load error triggers another loadList call
 * right away.
 */
package com.bralelio.code.two.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.bralelio.code.two.R;
import com.bralelio.code.two.activities.MainActivity;
import com.bralelio.code.two.adapters.ChatsAdapter;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.dialogs.EditTextDialog;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.SketchcodeMessengerManager;
import com.bralelio.code.two.utils.ThreadLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatsFragment extends Fragment {

    private View view;
    
    private ChatsAdapter adapter;
    private RecyclerView chats;
    private ProgressBar progressBar;
    SketchcodeMessengerManager messengerManager;
    FloatingActionButton fab;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chats, parent, false);
        progressBar = view.findViewById(R.id.progressBar);
        chats = view.findViewById(R.id.chats);
        // Created before loadList and init, both of which use it.
        messengerManager = new SketchcodeMessengerManager(getActivity());
        fab = view.findViewById(R.id.fab);
        loadList();
        init();
        return view;
    }

    void loadList() {
        // The list is hidden on every load, including the reload after a chat is added, until the
        // new adapter is attached.
        progressBar.setVisibility(View.VISIBLE);
        chats.setVisibility(View.GONE);
        messengerManager.loadList(new Interfaces.onArrayLoadedListener() {
            @Override
            public void onSuccess(final ArrayList<HashMap<String, Object>> arrayList) {
                new ThreadLoader(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the activity held in ContextContainer rather than this fragment's
                        // activity.
                        adapter = new ChatsAdapter(arrayList, ContextContainer.activity);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        chats.setLayoutManager(new LinearLayoutManager(getActivity()));
                        chats.setAdapter(adapter);
                        progressBar.setVisibility(View.GONE);
                        chats.setVisibility(View.VISIBLE);
                        // The listener is replaced on each successful load; it reads the adapter
                        // field when the query changes, so filtering goes to whichever adapter was
                        // built last.
                        MainActivity.searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
                            @Override
                            public boolean onQueryTextSubmit(String query) {
                                return false;
                            }

                            @Override
                            public boolean onQueryTextChange(String newText) {
                                try{
                                    // Any exception from filtering is caught and ignored.
                                    adapter.getFilter().filter(newText);
                                }catch(Exception e){}

                                return false;
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(String error) {
                // The error text is dropped and the load starts over with no delay or attempt
                // limit.
                loadList();
            }
        });
    }

    void init(){

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EditTextDialog(getActivity()).build(R.string.addnewchat, new EditTextDialog.onInput() {
                    @Override
                    public void onSuccess(final String data) {
                        // Blank input is ignored without a message; addChat receives the untrimmed
                        // text.
                        if (!data.trim().isEmpty()) {
                            messengerManager.addChat(data, new Interfaces.AddInterface() {
                                @Override
                                public void onAdded() {
                                    Toast.makeText(getContext(), "Added", Toast.LENGTH_SHORT).show();
                                    // After a successful add the list is fetched again so the new
                                    // chat appears.
                                    loadList();
                                }

                                @Override
                                public void onError(double error, String text) {
                                    // The numeric error code is ignored; only the text is shown.
                                    Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).show();
            }
        });
    }

}
