/*
 * Binds the items of an Android Menu to rows of a menu dialog list. Each row shows its item's icon
 * and title, and takes a light text colour when the owner's dialog uses a dark theme. A row click
 * first calls the listener with that item, then dismisses the owner.
 */
package net.jalvarex.app.appbottomdialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One row per item of the menu, read at bind time, so items removed before show() are not listed.
 * A click hands the item to the listener, then closes the menu dialog.
 */
public class MenuBuilderAdapter extends RecyclerView.Adapter<MenuBuilderAdapter.ViewHolder> {

    Menu menu;
    Activity activity;
    /**
     * Called with the tapped MenuItem before the dialog closes, so it can still read the dialog's
     * state.
     */
    AppBottomDialog.MenuBuilder.OnMenuItemClickListener menuItemClickListener;
    AppBottomDialog.MenuBuilder owner;
    LayoutInflater inflater;

    public MenuBuilderAdapter(Menu menu, Activity activity, AppBottomDialog.MenuBuilder.OnMenuItemClickListener menuItemClickListener, AppBottomDialog.MenuBuilder owner) {
        this.menu = menu;
        this.activity = activity;
        this.menuItemClickListener = menuItemClickListener;
        this.owner = owner;
        // The inflater comes from the activity, so rows pick up the activity's theme.
        inflater = activity.getLayoutInflater();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item is fetched at the bound position on every bind, so the row matches whatever is
        // at that index when it is bound.
        final MenuItem item = menu.getItem(position);
        holder.icon.setImageDrawable(item.getIcon());
        holder.title.setText(item.getTitle());
        // The colour is set only for the dark theme; the light theme keeps the layout's own text
        // colour.
        if (owner.getDialog().isDarkTheme()) {
            holder.title.setTextColor(Color.parseColor("#EEEEEE"));
        }
        // The lambda captures this bind's item, so a rebound holder reports its new item rather
        // than the old one.
        holder.root.setOnClickListener(v -> {
            menuItemClickListener.onMenuItemClick(item);
            owner.dismiss();
        });
    }

    @Override
    public int getItemCount() {
        // This uses the menu's live size, so the row count tracks the menu as it is at layout
        // time.
        return menu.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView icon;
        TextView title;

        /**
         * Each row layout must contain views with the ids root, icon and title. A missing id
         * leaves that field null, and binding would then fail.
         */
        ViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
        }
    }
}
