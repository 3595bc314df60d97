/*
 * Lists user profiles from UsersProfilesManager in a vertical RecyclerView and filters them with
 * the text typed into MainActivity's shared search view. onCreateView starts the load and
 * registers the query listener at once, so queries can arrive before any adapter exists.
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

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.bralelio.code.two.R;
import com.bralelio.code.two.activities.MainActivity;
import com.bralelio.code.two.adapters.UsersAdapter;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.UsersProfilesManager;
import com.bralelio.code.two.utils.ThreadLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchFragment extends Fragment {
	UsersProfilesManager usersProfilesManager;
	RecyclerView users;
	UsersAdapter adapter;
	ProgressBar progressBar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_search, container, false);
		usersProfilesManager = new UsersProfilesManager(getActivity());
		progressBar = v.findViewById(R.id.progressBar);
		users = v.findViewById(R.id.users);
		users.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		loadUsers();
		search();
		return v;
	}

	public void search() {
		// The listener is set on a static view, so the fragment whose view was created last
		// receives the queries.
		MainActivity.searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener(){

			@Override
			public boolean onQueryTextSubmit(String p1)
			{
				// Until loadUsers has built the adapter it is null, so the exception is swallowed
				// and the query is dropped; text typed after the list exists is filtered normally.
				try{
					adapter.getFilter().filter(p1);
				}
				catch(Exception e){
					
				}
				return false;
			}

			@Override
			public boolean onQueryTextChange(String p1)
			{
				try{
					// Filtering on every change narrows the list as each character is typed, not
					// only on submit.
					adapter.getFilter().filter(p1);
				}
				catch(Exception e){
					
				}
				return false;
			}
		});
	}
	
	void loadUsers(){
		usersProfilesManager.listUsers(new Interfaces.onArrayLoadedListener(){	
				@Override
				public void onSuccess(final ArrayList<HashMap<String,Object>> items){
					new ThreadLoader(new Runnable(){
							@Override
							public void run() {
								adapter = new UsersAdapter(items,getActivity());
							}
						},new Runnable(){
							@Override
							public void run() {
								users.setLayoutManager(new LinearLayoutManager(getActivity()));
								users.setAdapter(adapter);
								progressBar.setVisibility(View.GONE);
								users.setVisibility(View.VISIBLE);
							}
						});
				}
		
				// A failed load calls loadUsers again at once, with no limit, and the spinner
				// stays up meanwhile.
				public void onError(String message) {
					loadUsers();
				}
			});
	}
}
