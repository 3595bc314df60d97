/*
 * Shows the codes belonging to one user, whose id is the "uid" extra of the hosting activity's
 * intent, in a RecyclerView filled from CodesManager.loadUserList.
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

import com.bralelio.code.two.R;
import com.bralelio.code.two.adapters.CodesAdapter;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.CodesManager;
import com.bralelio.code.two.utils.ThreadLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class UserCodesFragment extends Fragment {

	CodesManager codesManager;
	CodesAdapter codesAdapter;
	RecyclerView recyclerView;
	ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_codes, container, false);
		codesManager = new CodesManager(getActivity());
		recyclerView = view.findViewById(R.id.list);
		progressBar = view.findViewById(R.id.progressBar);
		// The layout manager is attached here so the adapter can be set later from the load
		// callback.
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		codesManager.loadUserList(getActivity().getIntent().getStringExtra("uid"),new Interfaces.onArrayLoadedListener(){
			@Override
			public void onSuccess(final ArrayList<HashMap<String, Object>> items) {
				new ThreadLoader(new Runnable(){
						@Override
						public void run() {
							// The adapter is built in the first ThreadLoader runnable and attached
							// in the second, which also hides the spinner and shows the list.
							codesAdapter = new CodesAdapter(items,getActivity());
						}
					},new Runnable(){
						@Override
						public void run() {
							recyclerView.setAdapter(codesAdapter);
							progressBar.setVisibility(View.GONE);
							recyclerView.setVisibility(View.VISIBLE);
						}
					});
			}

			@Override
			public void onError(String message) {
				// Unlike the feed and search screens, a failure is not retried: the spinner is
				// hidden and the message is shown as a short toast, leaving the list without an
				// adapter.
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}
		});
		return view;
	}
}
