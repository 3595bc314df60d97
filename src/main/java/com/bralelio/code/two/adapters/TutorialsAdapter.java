/*
 * Shows a searchable list of tutorials, each a map with title, author, icon, href, id and ver, and
 * opens TutorialActivity for a tapped row with those values as extras. alldata keeps the list
 * given to the constructor, while data is the list on screen. The Filter builds a subset of
 * alldata, and publishResults swaps it into data and refreshes the whole list. Binding and clicks
 * read data, so positions refer to the filtered list.
 */
package com.bralelio.code.two.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralelio.code.two.R;
import com.bralelio.code.two.activities.TutorialActivity;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.managers.GlideManager;

import java.util.ArrayList;
import java.util.HashMap;

public class TutorialsAdapter extends RecyclerView.Adapter<TutorialsAdapter.ViewHolder> implements Filterable {
    /**
     * The inflater is built from ContextContainer.activity at construction, not from the activity
     * argument, so that field must be set first.
     */
    LayoutInflater inflater = LayoutInflater.from(ContextContainer.activity);
    ArrayList<HashMap<String, Object>> data;
    ArrayList<HashMap<String, Object>> alldata;
    Activity activity;

    public TutorialsAdapter(ArrayList<HashMap<String, Object>> data, Activity activity) {
        this.activity = activity;
        this.alldata = data;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_tutorial, parent, false);
        return new ViewHolder(view);

    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.title.setText(data.get(position).get("title").toString());
        holder.subtitle.setText(data.get(position).get("author").toString());
        GlideManager.commit(holder.icon,data.get(position).get("icon").toString(),activity,null);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(activity, TutorialActivity.class);
                // The map is read again at click time through the position captured at bind; a
                // filter change calls notifyDataSetChanged, so rows are rebound with their new
                // positions.
                i.putExtra("url", data.get(position).get("href").toString());
                i.putExtra("title", data.get(position).get("title").toString());
                // Both subtitle and author carry the author value.
                i.putExtra("subtitle", data.get(position).get("author").toString());
                i.putExtra("author", data.get(position).get("author").toString());
                i.putExtra("id", data.get(position).get("id").toString());

                i.putExtra("ver", data.get(position).get("ver").toString());

                activity.startActivity(i);
            }
        });


    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<HashMap<String, Object>> filtered = new ArrayList<>();
                String charString = constraint.toString();
                // A blank or whitespace-only query restores the full list. Any other query is used
                // untrimmed, so " ui" matches only text that has a space before ui.
                if (!charString.trim().isEmpty()) {
                    for (HashMap<String, Object> element : alldata) {
                        // The match ignores case and checks title or author; for example, "gri"
                        // matches a tutorial titled "Grid layout".
                        if (element.get("title").toString().toLowerCase().contains(constraint.toString().toLowerCase())
                                || element.get("author").toString().toLowerCase().contains(constraint.toString().toLowerCase())
                        ) {
                            filtered.add(element);
                        }
                    }
                } else {
                    filtered = alldata;
                }
                FilterResults results = new FilterResults();
                results.values = filtered;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter runs performFiltering off the main thread and this method on it, so data
                // is replaced and the list refreshed on the UI thread.
                data = (ArrayList<HashMap<String, Object>>) results.values;
                notifyDataSetChanged();
            }
        };
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subtitle;
        ImageView icon;

        ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            subtitle = v.findViewById(R.id.subtitle);
            icon = v.findViewById(R.id.icon);
        }
    }

}
