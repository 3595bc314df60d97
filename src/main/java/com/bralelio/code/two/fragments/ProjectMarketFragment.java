/*
 * Shows a project market screen of two horizontal project grids and a paged carousel, each filled
 * from ProjectMarket. onCreateView inflates the layout and then runs initViews, initLogic and
 * initLists in that order, since the later two use the views the first looks up. The loads are
 * chained: the editor's choice list is requested only after the recent list succeeds, and the
 * carousel list only once the editor's choice grid has been filled. Each load builds its adapter
 * in one ThreadLoader runnable and puts it on the view in a second, which relies on the two
 * running in that order.
 */
package com.bralelio.code.two.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.bralelio.code.two.R;
import com.bralelio.code.two.activities.AllProjectsActivity;
import com.bralelio.code.two.adapters.MarketProjectAdapter;
import com.bralelio.code.two.adapters.ProjectMarketViewPagerAdapter;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.JsonManager;
import com.bralelio.code.two.managers.ProjectMarket;
import com.bralelio.code.two.utils.MathUtil;
import com.bralelio.code.two.utils.ThreadLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ProjectMarketFragment extends Fragment {
	
	ProjectMarket projectMarket;
	GridView recent;
	GridView editorchoise;
	ProgressBar progressBar;
	ProgressBar progressBar2;
	ImageView more;
	ViewPager2 viewPager;
	
	ProjectMarketViewPagerAdapter viewPagerAdapter;
	View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		projectMarket = new ProjectMarket(getActivity());
		view = inflater.inflate(R.layout.fragment_project_market, container, false);
		// Both carousel fields are cleared on each view creation; initViews then looks up
		// viewPager again and initAdvanced later assigns a new adapter.
		viewPager =null;
		viewPagerAdapter = null;
		initViews();
		initLogic();
		initLists();
		return view;
	}
	public void initViews() {
		recent = view.findViewById(R.id.recent);
		editorchoise = view.findViewById(R.id.editorchoise);
		progressBar = view.findViewById(R.id.progressBar);
		progressBar2 = view.findViewById(R.id.progressBar2);
		more = view.findViewById(R.id.more);
		viewPager = view.findViewById(R.id.viewpager);
		
	}
	
	/**
	 * The spinners stay visible and both grids stay hidden until their lists arrive; the more
	 * button opens AllProjectsActivity.
	 */
	public void initLogic() {
		progressBar.setVisibility(View.VISIBLE);
		progressBar2.setVisibility(View.VISIBLE);
		editorchoise.setVisibility(View.GONE);
		recent.setVisibility(View.GONE);
		more.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View p1) {
				Intent intent = new Intent();
				intent.setClass(getActivity(),AllProjectsActivity.class);
				startActivity(intent);
			}
		});
	}
	
	MarketProjectAdapter recentMarket;
	MarketProjectAdapter editorchoiseMarket;
	
	/**
	 * A failure of either list calls initLists again from the top, so the recent list is reloaded
	 * too; no retry count or delay is kept here.
	 */
	public void initLists() {
		projectMarket.loadRecentList(new Interfaces.onArrayLoadedListener(){
				@Override
				public void onSuccess(ArrayList<HashMap<String, Object>> items) {
					new ThreadLoader(new Runnable(){
							@Override
							public void run() {
								recentMarket = new MarketProjectAdapter(getActivity(),items);
							}
						},new Runnable(){
							@Override
							public void run() {
								int size = items.size();
								// The grid is one row with one column per project, and its width
								// is the value MathUtil.toDp gives for 100 times the item count,
								// so 4 items give 4 columns and four times that width, and an
								// empty list gives zero width.
								int width = MathUtil.toDp(100,ContextContainer.context) * size;
								recent.setLayoutParams(new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.MATCH_PARENT));
								recent.setNumColumns(size);
								recent.setAdapter(recentMarket);
								recent.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.GONE);
							}
						});
					
					projectMarket.loadEditorChoiseList(new Interfaces.onArrayLoadedListener(){
							@Override
							public void onSuccess(final ArrayList<HashMap<String,Object>> editorChoiseItems){
								new ThreadLoader(new Runnable(){
										@Override
										public void run() {
											// The editor's choice entries are shown in the order
											// JsonManager.reverse returns, while the size below is
											// read from the list as it was received.
											editorchoiseMarket = new MarketProjectAdapter(getActivity(),JsonManager.reverse(editorChoiseItems));
										}
									},new Runnable(){
										@Override
										public void run() {
											int size = editorChoiseItems.size();
											int width = MathUtil.toDp(100,ContextContainer.context) * size;
											editorchoise.setLayoutParams(new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.MATCH_PARENT));
											editorchoise.setNumColumns(size);
											editorchoise.setAdapter(editorchoiseMarket);
											editorchoise.setVisibility(View.VISIBLE);
											progressBar2.setVisibility(View.GONE);
											// The carousel is loaded only after this grid is
											// shown.
											initAdvanced();
										}
									});
								
							}
							
							@Override
							public void onError(String message) {
								initLists();
							}
						});
					
				}
				
				@Override
				public void onError(String message) {
					initLists();
				}
			});
	}
	
	private void initAdvanced(){
		projectMarket.advancedList(new Interfaces.onArrayLoadedListener(){
			@Override
			public void onSuccess(final ArrayList<HashMap<String,Object>> items){
				new ThreadLoader(new Runnable(){
						@Override
						public void run() {
							viewPagerAdapter = new ProjectMarketViewPagerAdapter(items,getActivity());
						}
					},new Runnable(){
						@Override
						public void run() {
							viewPager.setAdapter(viewPagerAdapter);
						}
					});
			}
			
			@Override
			public void onError(String message) {
				// A failure retries the carousel load alone, without limit.
				initAdvanced();
			}
		});
	}
}
