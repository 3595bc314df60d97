package com.bralelio.code.two.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralelio.code.two.R;
import com.bralelio.code.two.managers.GlideManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pages of the market's top pager: one project card (the fragment_project layout of
 * ProjectFragment) per item, showing "name", "developer" and "preview_image". The pages are plain
 * views rather than fragments, so nothing has to be re-created from saved state.
 */
public class ProjectMarketViewPagerAdapter extends RecyclerView.Adapter<ProjectMarketViewPagerAdapter.ViewHolder> {
    ArrayList<HashMap<String, Object>> data;
    LayoutInflater inflater;
    Activity activity;

    // Built on a background thread, so only fields are set here.
    public ProjectMarketViewPagerAdapter(ArrayList<HashMap<String, Object>> data, Activity activity) {
        this.inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches each page itself.
        return new ViewHolder(inflater.inflate(R.layout.fragment_project, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Every item needs non-null "name", "developer" and "preview_image" values; a missing key
        // throws here when toString is called.
        holder.title.setText(data.get(position).get("name").toString());
        holder.subtitle.setText(data.get(position).get("developer").toString());
        GlideManager.commit(holder.image, data.get(position).get("preview_image").toString(), activity, null);
    }

    @Override
    public int getItemCount() {
        // The list is read as it stands, not copied, so any change to it must be followed by a
        // notify call on this adapter.
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, subtitle;
        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            image = itemView.findViewById(R.id.bg);
        }
    }
}
