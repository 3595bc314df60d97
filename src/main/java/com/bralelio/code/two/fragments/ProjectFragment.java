/*
 * Shows one project's name, developer and preview image, taken from the "name", "developer" and
 * "preview_image" entries of a map. findViews binds the three views and init fills them, so
 * findViews must run first. onCreateView calls both after restoring the map from the arguments.
 */
package com.bralelio.code.two.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bralelio.code.two.R;
import com.bralelio.code.two.managers.GlideManager;

import java.util.HashMap;

public class ProjectFragment extends Fragment {

    TextView title, subtitle;
    ImageView image;
    View view;

    HashMap<String, Object> data;

    /**
     * Data is kept in the fragment arguments too, so a fragment recreated by the system through
     * the no-argument constructor reads it back in onCreateView.
     */
    public ProjectFragment(HashMap<String, Object> data)
    {
        this.data = data;
        Bundle arguments = new Bundle();
        arguments.putSerializable("data", data);
        setArguments(arguments);
    }

    /**
     * Arguments holding "data" must be set before the view is created, because onCreateView reads
     * them without a check.
     */
    public ProjectFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        data = (HashMap<String, Object>) getArguments().getSerializable("data");
        view = inflater.inflate(R.layout.fragment_project, container, false);
        findViews();
        init();
        return  view;
    }
    void findViews()
    {
        title = view.findViewById(R.id.title);
        subtitle = view.findViewById(R.id.subtitle);
        image = view.findViewById(R.id.bg);
    }
    void init()
    {
        // Each of the three entries must be non-null, since every one is read with toString.
        title.setText(data.get("name").toString());
        subtitle.setText(data.get("developer").toString());
        GlideManager.commit(image, data.get("preview_image").toString(), getActivity(), null);
    }
}
