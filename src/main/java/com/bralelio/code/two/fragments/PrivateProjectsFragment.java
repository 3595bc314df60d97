/*
 * Shows the account's private projects, fetched by ProjectManager.getListPrivateProjects with the
 * stored email and password. All fields are static, so load can run without an instance, but it
 * needs onCreateView to have set activity, account, progressBar and recyclerView, and a newer view
 * replaces them. load shows the progress bar and requests the list. On success it builds a
 * PrivateProjectsAdapter and reveals the list, while errors hand load back to Retry.later.
 */
package com.bralelio.code.two.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilevel.sketchwaremanager.projectmanager.ProjectManager;
import com.bralelio.code.two.R;
import com.bralelio.code.two.adapters.PrivateProjectsAdapter;
import com.bralelio.code.two.managers.Account;
import com.bralelio.code.two.utils.ThreadLoader;
import com.bralelio.code.two.utils.Retry;

import java.util.ArrayList;
import java.util.HashMap;

public class PrivateProjectsFragment extends Fragment {

    /**
     * These fields are public static, so other classes can reach the list and its adapter; they
     * belong to the most recently created view.
     */
    public static RecyclerView recyclerView;
    public static RecyclerView.Adapter adapter;
    public static Account account;
    private static Activity activity;
    private static ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_private_projects, container, false);

        account = new Account(getActivity());
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.list);


        load();

        return view;
    }

    public static void load()
    {
        // Each call, retries included, hides the current list and shows the bar until a response
        // arrives.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // Email and password are read from the account on every call.
        ProjectManager.getListPrivateProjects(activity, account.getEmail(), account.getPassword(), new ProjectManager.onArrayLoadedListener() {
            @Override
            public void onSuccess(final ArrayList<HashMap<String, Object>> arrayList) {
                new ThreadLoader(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is built in the first runnable and attached in the second,
                        // which also swaps the bar for the list.
                        adapter = new PrivateProjectsAdapter(arrayList, activity);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                        recyclerView.setAdapter(adapter);
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onError(String error) {
                // Any error is retried with the same credentials after 3000 ms, while the screen
                // that showed this list lives.
                Retry.later(activity, new Runnable() {
                    @Override
                    public void run() {
                        load();
                    }
                });
            }
        });
    }
}
