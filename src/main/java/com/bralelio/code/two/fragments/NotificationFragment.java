/*
 * Fetches the account's notifications through NotificationManager and shows them in a list, with a
 * progress bar until they arrive. onCreateView creates the managers, inflates the layout, binds
 * the views and starts initLogic. initLogic shows the progress bar and, if logged in, requests the
 * list. On success the list passes through JsonManager.reverse into a NotificationAdapter and the
 * bar is swapped for the list; on failure initLogic is scheduled again.
 */
package com.bralelio.code.two.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilevel.sketchwaremanager.projectmanager.ThreadLoader;
import com.bralelio.code.two.R;
import com.bralelio.code.two.adapters.NotificationAdapter;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.Account;
import com.bralelio.code.two.managers.JsonManager;
import com.bralelio.code.two.managers.NotificationManager;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private ProgressBar progressBar;
    private View view;

    /**
     * Created in initManagers together with account, before any view work.
     */
    NotificationManager notificationManager;

    private Account account;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initManagers runs first because initLogic reads account and notificationManager.
        initManagers();
        view = inflater.inflate(R.layout.fragment_notification, container, false);
        findViews();
        initLogic();
        return view;
    }

    /**
     * Must run after the view is inflated, since it searches the stored view.
     */
    private void findViews()
    {
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.list);
    }

    private void initLogic()
    {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // When logged out, no request is made, so the progress bar stays visible and the list
        // stays hidden.
        if(account.isLogin())
        {
            notificationManager.initList(new Interfaces.onArrayLoadedListener() {
                @Override
                public void onSuccess(final ArrayList<HashMap<String, Object>> list) {
                    // The first runnable builds the adapter, and the second attaches it with a
                    // layout manager and only then hides the bar and shows the list.
                    new ThreadLoader(new Runnable() {
                        @Override
                        public void run() {
                            adapter = new NotificationAdapter(JsonManager.reverse(list), getActivity());
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                            recyclerView.setAdapter(adapter);
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    // getClass here returns the anonymous listener's class, so the log line is
                    // prefixed with that class name rather than the fragment's.
                    System.out.println(getClass().toString().concat(": ").concat(error));
                    // On error the whole load is retried after 3000 ms while the fragment is
                    // added, resetting the progress bar each time.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded())
                                initLogic();
                        }
                    }, 3000);
                }
            });
        }
    }

    /**
     * Protected, so a subclass can supply its own managers; initLogic needs account to be set.
     */
    protected void initManagers()
    {
        account = new Account(getActivity());
        notificationManager = new NotificationManager(getActivity());
    }
}
