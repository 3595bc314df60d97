/*
 * Lists tag strings as tappable items. When the adapter is built with a TagListener, each tap
 * reports the position and tag text and highlights the tapped item as the only selected one by
 * swapping background drawables. The selected field links one tap to the next: the view tapped
 * before is reset to the plain tab background, then the new one gets the selected background.
 */
package com.bralelio.code.two.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralelio.code.two.R;
import com.bralelio.code.two.containers.ContextContainer;

import java.util.ArrayList;

public class TagsAdapter extends BaseAdapter {
    ArrayList<String> alldata;
    ArrayList<String> data;
    LayoutInflater lInflater = LayoutInflater.from(ContextContainer.activity);
    TagListener tagListener;
    View selected;

    public TagsAdapter(ArrayList<String> data) {
        this.data = data;
        alldata = data;
    }

    /**
     * Only this constructor sets a listener; with the one-argument constructor, taps do nothing.
     */
    public TagsAdapter(ArrayList<String> data, TagListener tagListener) {
        this.data = data;
        alldata = data;
        this.tagListener = tagListener;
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
        if (view == null) {
            view = lInflater.inflate(R.layout.item_tag, viewGroup, false);
        }
        final TextView tag = view.findViewById(R.id.tag);
        tag.setText(data.get(position));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: tapping item 2 and then item 5 calls onTagClick(2, ...) and then
                // onTagClick(5, ...), and item 2's view goes back to round_button_tab.
                if (tagListener != null) {
                    tagListener.onTagClick(position, tag.getText().toString());
                    if (selected != null) {
                        selected.setBackground(ContextContainer.context.getDrawable(R.drawable.round_button_tab));
                    }
                    v.setBackground(ContextContainer.context.getDrawable(R.drawable.round_button_tab_selected));
                    selected = v;
                }

            }
        });

        return view;
    }


    public interface TagListener {
        public void onTagClick(int position, String tag);

    }
}
