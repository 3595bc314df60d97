/*
 * Shows market projects in a list adapter and filters them by name. The adapter keeps two
 * references: alldata is the full list given at construction, and data is the list currently
 * shown. getFilter builds a list of matches from alldata, and publishResults swaps data for it, so
 * getCount, getItem and getView read the latest filtered list. Tapping a row opens
 * ProjectViewActivity with that row's id.
 */
package com.bralelio.code.two.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralelio.code.two.R;
import com.bralelio.code.two.activities.ProjectViewActivity;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.utils.ImagesUtil;
import com.bralelio.code.two.utils.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MarketProjectAdapter extends BaseAdapter implements Filterable {

    /**
     * Both start as the same list object. data is replaced on each filter and alldata never is, so
     * clearing the query restores every item.
     */
    ArrayList<HashMap<String, Object>> alldata, data;
    Activity activity;

    /**
     * Field initializers run before the constructor body, so the inflater comes from
     * ContextContainer.activity, not from the activity argument.
     */
    LayoutInflater lInflater = LayoutInflater.from(ContextContainer.activity);

    public MarketProjectAdapter(Activity activity, ArrayList<HashMap<String, Object>> datas) {
        data = datas;
        alldata = datas;
        this.activity = activity;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                ArrayList<HashMap<String, Object>> filteredResults = new ArrayList<>();
                // A query of only spaces counts as empty and returns alldata itself. Other queries
                // are matched untrimmed and case-insensitively, so "map" finds "RoadMap" but "map
                // " needs the trailing space in the name.
                if (!charSequence.toString().trim().isEmpty()) {
                    for (HashMap<String, Object> item : alldata) {
                        if (item.get("name").toString().toLowerCase().contains(charSequence.toString().toLowerCase()))
                            filteredResults.add(item);
                    }
                } else filteredResults = alldata;


                Filter.FilterResults results = new Filter.FilterResults();
                results.values = filteredResults;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Filter delivers this on the UI thread, so the list is swapped on the thread the
                // list view reads it from.
                data = (ArrayList<HashMap<String, Object>>) filterResults.values;
                notifyDataSetChanged();
            }
        };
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
        // Ids are plain positions, so they change whenever the filter changes.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused when one is offered and inflated only otherwise; every field
        // below is set again so no values from the previous item remain.
        if (view == null)
            view = lInflater.inflate(R.layout.marketitem_project, viewGroup, false);

        ImageView icon = view.findViewById(R.id.icon);
        TextView title = view.findViewById(R.id.title);
        TextView size = view.findViewById(R.id.size);
        TextView likes = view.findViewById(R.id.likes);


        title.setText(data.get(i).get("name").toString());
        size.setText(MathUtil.toSize(activity, MathUtil.fromObject(data.get(i).get("size"))));
        likes.setText(String.valueOf(MathUtil.fromObject(data.get(i).get("likes_count"))));

        ImagesUtil.fromUrl(data.get(i).get("icon").toString(),
                icon,
                activity.getDrawable(R.drawable.ic_sketchcode));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(activity, ProjectViewActivity.class);
                // The id is read when the tap happens, from whatever list data holds at that
                // moment.
                intent.putExtra("id", data.get(i).get("id").toString());
                activity.startActivity(intent);
            }
        });
        return view;
    }
}
