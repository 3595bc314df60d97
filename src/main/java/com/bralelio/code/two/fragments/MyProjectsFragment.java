/*
 * Shows the projects returned by ProjectsManager.getListProjects in a list. The fields are static,
 * so load can be called without an instance, but load needs onCreateView to have stored the
 * activity and the RecyclerView first, and a later view creation replaces both. ThreadLoader
 * receives two steps: the first builds a ProjectsAdapter from the project list, and the second
 * sets a layout manager and attaches that adapter.
 */
package com.bralelio.code.two.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilevel.sketchwaremanager.projectmanager.ProjectsManager;
import com.bralelio.code.two.R;
import com.bralelio.code.two.adapters.ProjectsAdapter;
import com.bralelio.code.two.utils.ThreadLoader;

public class MyProjectsFragment extends Fragment {

    static RecyclerView projects;
    static ProjectsAdapter projectsAdapter;
    static Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_my_projects, container, false);

        projects = view.findViewById(R.id.projects);

        load();

        return view;
    }
    /**
     * Every call builds a fresh adapter and layout manager, so calling it again reloads the whole
     * list.
     */
    public static void load()
    {
        new ThreadLoader(new Runnable() {
            @Override
            public void run() {
                projectsAdapter = new ProjectsAdapter(ProjectsManager.getListProjects(), activity);
            }
        }, new Runnable() {
            @Override
            public void run() {
                projects.setLayoutManager(new LinearLayoutManager(activity));
                projects.setAdapter(projectsAdapter);
            }
        });
    }
}
