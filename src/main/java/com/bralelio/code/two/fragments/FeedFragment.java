/*
 * Shows a tab strip and puts a fresh child fragment into the news container for the selected tab:
 * position 0 gets AllNewsFragment, any other position gets SubNewsFragment. The first page comes
 * from a direct show call at creation, because the listener is added after a tab is already
 * selected.
 */
package com.bralelio.code.two.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.bralelio.code.two.R;

/**
 * The feed tab: two tabs, all posts (AllNewsFragment) and posts of the users you follow
 * (SubNewsFragment); the selected one is shown below the tabs.
 */
public class FeedFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        TabLayout tabs = view.findViewById(R.id.tabs);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                show(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The listener is not told about the tab that was already selected before it was added, so
        // that page is shown here. Without this call the container stays empty until the user taps
        // a tab.
        show(tabs.getSelectedTabPosition());
        return view;
    }

    /**
     * Each call builds a new fragment and replaces whatever is in R.id.news, through the child
     * fragment manager tied to this fragment. Reselecting a tab does nothing, so the shown page is
     * not rebuilt.
     */
    void show(int position) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.news, position == 0 ? new AllNewsFragment() : new SubNewsFragment())
                .commit();
    }
}
