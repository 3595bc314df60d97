/*
 * Lists the moreblocks of the user named by the hosting activity's "uid" intent extra, showing
 * each block's name as a row, and opens MoreblockActivity for the tapped block. The adapter is
 * built in the first ThreadLoader runnable; the second attaches it with a click listener that
 * reads the loaded items by row position, then swaps the spinner for the list.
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

import com.bralelio.code.two.R;
import com.bralelio.code.two.activities.MoreblockActivity;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.JsonManager;
import com.bralelio.code.two.managers.MoreblocksManager;
import com.bralelio.code.two.utils.ThreadLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class UserMoreblocksFragment extends Fragment {
	
	MoreblocksManager moreblocksManager;
	ListView listView;
	ProgressBar progressBar;
	ArrayAdapter<String> arrayAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_user_moreblocks, container, false);  
		listView = view.findViewById(R.id.list);
		progressBar = view.findViewById(R.id.progressBar);
		moreblocksManager = new MoreblocksManager(getActivity());
		// A null uid extra is passed through to MoreblocksManager unchanged.
		moreblocksManager.loadUserMoreblocks(getActivity().getIntent().getStringExtra("uid"),new Interfaces.onArrayLoadedListener(){
			@Override
			public void onSuccess(final ArrayList<HashMap<String,Object>> items){
				new ThreadLoader(new Runnable(){
						@Override
						public void run() {
							// The rows come from JsonManager.getStringFromHashMap over the "name"
							// key, laid out with the platform's one-line item layout.
							arrayAdapter = new ArrayAdapter<String>(ContextContainer.context,android.R.layout.simple_list_item_1,JsonManager.getStringFromHashMap(items,"name")){
								public View getView(int position, View convertView, ViewGroup parent) {
									View view = super.getView(position, convertView, parent);
									TextView textview = view.findViewById(android.R.id.text1);
									// Each row's text is set to black on every getView call,
									// including for recycled rows.
									textview.setTextColor(Color.BLACK); 
									return view;
								}
							};
						}
					},new Runnable(){
						@Override
						public void run() {
							listView.setAdapter(arrayAdapter);
							listView.setOnItemClickListener(new ListView.OnItemClickListener(){
									@Override
									public void onItemClick(AdapterView<?> p1, View p2, int pos, long p4) {
										// Rows are the items' names in the items' order, so the
										// tapped row is the item, also when names repeat.
										Intent intent = new Intent();
										intent.setClass(getActivity(),MoreblockActivity.class);
										// Every item must hold owner, block_data, name and about,
										// since toString is called on each value and a missing key
										// would throw here.
										intent.putExtra("owner",items.get(pos).get("owner").toString());
										intent.putExtra("block_data",items.get(pos).get("block_data").toString());
										intent.putExtra("name",items.get(pos).get("name").toString());
										intent.putExtra("about",items.get(pos).get("about").toString());
										startActivity(intent);
									}
								});
							progressBar.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
					});
			}
			@Override
			public void onError(String message) {
				// A failed load is not retried; the toast shows the message and the spinner is
				// hidden.
				Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.GONE);
			}
		});
		return view;
	}
}
