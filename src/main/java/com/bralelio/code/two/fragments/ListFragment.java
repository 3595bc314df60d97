/*
 * Loads the moreblock list through MoreblocksManager and hands ThreadLoader two runnables. The
 * first builds a name adapter. The second attaches it, wires the row click and the host's static
 * search view, and swaps the progress bar for the list. A click maps a row of the possibly
 * filtered adapter back to the unfiltered items by name and occurrence, then passes that item's
 * fields to MoreblockActivity. On a load error a toast is shown and the spinner hidden; the list
 * is not made visible then.
 */
package com.bralelio.code.two.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.bralelio.code.two.R;
import com.bralelio.code.two.activities.MoreblockActivity;
import com.bralelio.code.two.activities.ViewActivity;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.JsonManager;
import com.bralelio.code.two.managers.MoreblocksManager;
import com.bralelio.code.two.utils.ThreadLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists every published moreblock by name, filtered by the host ViewActivity's search view;
 * tapping one opens MoreblockActivity.
 */
public class ListFragment extends Fragment {

    MoreblocksManager moreblocksManager;
    ListView listView;
    ProgressBar progressBar;
    /**
     * The first runnable sets this and the second runnable and the search listener read it. Its
     * filter changes which names listView.getItemAtPosition returns, so row positions differ from
     * indexes in items.
     */
    ArrayAdapter<String> arrayAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_moreblocks, container, false);
        listView = view.findViewById(R.id.list);
        progressBar = view.findViewById(R.id.progressBar);
        // The listener below captures items, which stays the full, unfiltered source for the click
        // lookup.
        moreblocksManager = new MoreblocksManager(getActivity());
        moreblocksManager.loadList(new Interfaces.onArrayLoadedListener() {
            @Override
            public void onSuccess(final ArrayList<HashMap<String, Object>> items) {
                // The second runnable reads arrayAdapter, which only the first runnable assigns,
                // so the first must finish before the second runs.
                new ThreadLoader(new Runnable() {
                    @Override
                    public void run() {
                        // The rows are the strings JsonManager.getStringFromHashMap returns for
                        // the key name. The adapter is built with ContextContainer.context, not
                        // with the fragment's activity.
                        arrayAdapter = new ArrayAdapter<String>(ContextContainer.context, android.R.layout.simple_list_item_1, JsonManager.getStringFromHashMap(items, "name")) {
                            // Forces black text on every row, whatever colour the theme gives
                            // simple_list_item_1.
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                ((TextView) view.findViewById(android.R.id.text1)).setTextColor(Color.BLACK);
                                return view;
                            }
                        };
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(arrayAdapter);
                        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> p1, View p2, int pos, long p4) {
                                // The row's name leads back to the item, also in a filtered list; of items
                                // sharing that name, the one of the same rank, as the filter keeps their order.
                                String name = listView.getItemAtPosition(pos).toString();
                                // Counts the rows above pos that show the same name. For example,
                                // visible rows [A, B, A] with pos 2 give rank 1, meaning the
                                // second A.
                                int rank = 0;
                                for (int row = 0; row < pos; row++) {
                                    if (name.equals(listView.getItemAtPosition(row))) rank++;
                                }
                                int realPos = -1;
                                // Walks items and moves realPos to each item with that name,
                                // lowering rank each time, until rank drops below zero. With items
                                // [A, C, A, B] and rank 1: i=0 sets realPos 0 and rank 0, then i=2
                                // sets realPos 2 and rank -1, and the loop stops.
                                for (int i = 0; rank >= 0; i++) {
                                    if (name.equals(items.get(i).get("name").toString())) {
                                        realPos = i;
                                        rank--;
                                    }
                                }
                                // Each extra is read from the chosen item with toString, so all
                                // four go to MoreblockActivity as strings.
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), MoreblockActivity.class);
                                intent.putExtra("owner", items.get(realPos).get("owner").toString());
                                intent.putExtra("block_data", items.get(realPos).get("block_data").toString());
                                intent.putExtra("name", items.get(realPos).get("name").toString());
                                intent.putExtra("about", items.get(realPos).get("about").toString());
                                startActivity(intent);
                            }
                        });
                        // searchView is a static field of ViewActivity, so this call replaces any
                        // earlier listener. Every text change reruns the adapter filter, which
                        // changes the rows and positions the click handler sees.
                        ViewActivity.searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
                            @Override
                            public boolean onQueryTextSubmit(String query) {
                                // Returning false does not consume the submit event.
                                return false;
                            }

                            @Override
                            public boolean onQueryTextChange(String newText) {
                                arrayAdapter.getFilter().filter(newText);
                                return false;
                            }
                        });
                        progressBar.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onError(String message) {
                // Only the spinner is hidden here; listView and the search view are left as they
                // were.
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        });
        return view;
    }
}
