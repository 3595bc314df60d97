/*
 * Loads a news feed through a new FeedManager and shows it in a RecyclerView with a NewsAdapter,
 * keeping a progress bar up until the adapter is attached.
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

public class SubNewsFragment extends Fragment {
	RecyclerView recyclerView;
	NewsAdapter newsAdapter;
	ProgressBar progressBar;
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_sub_news, container, false);
		recyclerView = view.findViewById(R.id.recycler);
		progressBar = view.findViewById(R.id.progressBar);
		load();
		return view;
	}

	public void load(){
		new FeedManager(getActivity()).loadList(new Interfaces.onArrayLoadedListener(){
			@Override
			public void onSuccess(final ArrayList<HashMap<String,Object>> items){
				// The layout manager is set before the adapter, which is built in the first
				// ThreadLoader runnable and attached in the second.
				recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
				new ThreadLoader(new Runnable(){
						@Override
						public void run() {
							newsAdapter = new NewsAdapter(getActivity(),items);
						}
					},new Runnable(){
						@Override
						public void run() {
							recyclerView.setAdapter(newsAdapter);
							progressBar.setVisibility(View.GONE);
							recyclerView.setVisibility(View.VISIBLE);
						}
					});
			}
			
			@Override
			public void onError(String message) {
				// Each failure creates a fresh FeedManager and retries the whole load with no
				// limit, so the progress bar stays visible until one load succeeds.
				load();
			}
		});
	}
}
