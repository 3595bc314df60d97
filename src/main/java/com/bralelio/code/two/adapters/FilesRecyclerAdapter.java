/*
 * Lists post attachment URLs in a RecyclerView. The row filling lives in the static bind method so
 * FilesListAdapter can share it. Each bound row gets a click listener that opens its URL.
 */
package com.bralelio.code.two.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralelio.code.two.R;
import com.bralelio.code.two.managers.GlideManager;
import com.bralelio.code.two.utils.ExtenstionUtil;

import java.util.ArrayList;

/**
 * The files attached to a post (their URLs), as item_file rows: the URL's last path segment and
 * an icon by its extension. A tap opens the URL in whatever app handles ACTION_VIEW for it.
 */
public class FilesRecyclerAdapter extends RecyclerView.Adapter<FilesRecyclerAdapter.ViewHolder> {

    ArrayList<String> data;
    Activity activity;

    public FilesRecyclerAdapter(ArrayList<String> data, Activity activity) {
        this.data = data;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(activity.getLayoutInflater().inflate(R.layout.item_file, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        bind(holder.itemView, data.get(position), activity);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than captured at bind time, so the URL
                // matches the row even after the list has shifted.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.get(holder.getAdapterPosition()))));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /** Fills an item_file row for the URL; FilesListAdapter uses it too. */
    static void bind(View row, String url, Context context) {
        ImageView icon = row.findViewById(R.id.icon);
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null) {
            name = url;
        }
        ((TextView) row.findViewById(R.id.name)).setText(name);
        // The type comes from the displayed name, not the full URL, so query strings are not part
        // of the check. Images load the URL itself as their thumbnail.
        switch (ExtenstionUtil.getExtensionType(name)) {
            case 1:
                // image
                GlideManager.commit(icon, url, context, null);
                break;
            case 2:
                // archive
                icon.setImageDrawable(context.getDrawable(R.drawable.outline_archive_black_48));
                break;
            default:
                icon.setImageDrawable(context.getDrawable(R.drawable.file));
        }
    }

    /**
     * The holder only wraps the row, so bind looks up the views again on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View v) {
            super(v);
        }
    }
}
