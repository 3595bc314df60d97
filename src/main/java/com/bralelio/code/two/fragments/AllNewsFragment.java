/*
 * Loads the full news feed through FeedManager and shows it in a RecyclerView, keeping a progress
 * bar visible until the adapter is attached. load() is started from onCreateView and calls itself
 * again on any error, so loading repeats until a success arrives.
 */
package com.bralelio.code.two.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralelio.code.two.R;
import com.bralelio.code.two.adapters.NewsAdapter;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.FeedManager;
import com.bralelio.code.two.utils.ThreadLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class AllNewsFragment extends Fragment {

    NewsAdapter newsAdapter;
    View view;
    RecyclerView recyclerView;
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_sub_news, parent, false);
        recyclerView = view.findViewById(R.id.recycler);
        progressBar = view.findViewById(R.id.progressBar);

        load();

        return view;
    }
    public void load(){
        new FeedManager(getActivity()).loadAllNews(new Interfaces.onArrayLoadedListener() {
            @Override
            public void onSuccess(final ArrayList<HashMap<String, Object>> arrayList) {
                // The layout manager is set on each successful load, before the adapter exists.
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                new ThreadLoader(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is built from the freshly loaded list of maps each time load
                        // succeeds.
                        newsAdapter = new NewsAdapter(getActivity(), arrayList);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // This runnable reads newsAdapter, which the first runnable assigns, then
                        // swaps the progress bar for the list.
                        recyclerView.setAdapter(newsAdapter);
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onError(String error) {
                load();
            }
        });
    }
}
