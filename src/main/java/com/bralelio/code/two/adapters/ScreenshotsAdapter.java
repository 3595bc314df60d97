/*
 * Shows screenshot image URLs as list items, loading each one into a reused item view through
 * GlideManager. Tapping an item opens PhotoViewerActivity with the whole list and the tapped
 * position, so the viewer can page through every screenshot.
 */
package com.bralelio.code.two.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bralelio.code.two.R;
import com.bralelio.code.two.activities.PhotoViewerActivity;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.managers.GlideManager;

import java.util.ArrayList;

public class ScreenshotsAdapter extends BaseAdapter {
    /**
     * Both alldata and data refer to the same list, the one passed to the constructor; getCount,
     * getItem and getView read data.
     */
    public ArrayList<String> alldata;
   public ArrayList<String> data;
    /**
     * This is read from ContextContainer.activity when the adapter is built, so that field must
     * hold an activity before construction.
     */
    LayoutInflater lInflater = LayoutInflater.from(ContextContainer.activity);
    TagsAdapter.TagListener tagListener;
    View selected;

    public ScreenshotsAdapter(ArrayList<String> data) {
        this.data = data;
        alldata = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Only a null view is inflated; a recycled view is reused as it is, and its image and
        // click handler are rebound either way.
        if (view == null) {
            view = lInflater.inflate(R.layout.item_screenshot, viewGroup, false);
        }
        GlideManager.commit(view.findViewById(R.id.image), data.get(position), ContextContainer.context, null);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(ContextContainer.activity, PhotoViewerActivity.class);
                i.putExtra("pos", position);
                // The ArrayList goes in as a Serializable extra, and pos is the index into it.
                i.putExtra("list", data);
                ContextContainer.activity.startActivity(i);
            }
        });

        return view;
    }
}
