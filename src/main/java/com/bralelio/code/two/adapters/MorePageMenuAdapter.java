/*
 * Builds a menu from three parallel lists of titles, icons and click listeners, matched by index.
 * The row count comes from titles alone, and each bind reads the same position from all three
 * lists.
 */
package com.bralelio.code.two.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralelio.code.two.R;

import java.util.ArrayList;

public class MorePageMenuAdapter extends RecyclerView.Adapter<MorePageMenuAdapter.ViewHolder> {

    /**
     * These lists are public and held by reference, so a caller that edits them must notify the
     * adapter itself.
     */
    public ArrayList<Drawable> drawables;
    public ArrayList<String> titles;
    public ArrayList<View.OnClickListener> onClickListeners;


    public Activity activity;


    private LayoutInflater inflater;

    public MorePageMenuAdapter(Activity activity, ArrayList<String> titles, ArrayList<Drawable> drawables, ArrayList<View.OnClickListener> onClickListeners) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.drawables = drawables;
        this.titles = titles;
        this.onClickListeners = onClickListeners;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_menu, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The listener goes on the whole row, so a tap anywhere on it fires.
        holder.root.setOnClickListener(onClickListeners.get(position));
        holder.icon.setImageDrawable(drawables.get(position));
        holder.title.setText(titles.get(position));
    }

    @Override
    public int getItemCount() {
        // titles alone sets the count, so with 5 titles but 4 icons, binding row 4 throws
        // IndexOutOfBoundsException.
        return titles.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout root;
        public ImageView icon;
        TextView title;

        /**
         * Caches the three views once per inflated row.
         */
        ViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
        }
    }
}
