/*
 * Adapts a list of URL strings for a grid. It reuses FilesRecyclerAdapter.bind, so both adapters
 * draw item_file rows the same way.
 */
package com.bralelio.code.two.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bralelio.code.two.R;

import java.util.ArrayList;

/**
 * Grid adapter of the file URLs attached in the new-post dialog; each cell is an item_file row.
 */
public class FilesListAdapter extends BaseAdapter {
    ArrayList<String> data;

    public FilesListAdapter(ArrayList<String> data) {
        this.data = data;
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
        // The position doubles as the id, since the strings carry no id of their own.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view is reused as is, because bind overwrites both the name and the icon
        // every time.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false);
        }
        FilesRecyclerAdapter.bind(view, data.get(position), parent.getContext());
        return view;
    }
}
