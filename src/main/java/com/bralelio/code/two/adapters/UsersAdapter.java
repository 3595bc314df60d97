/*
 * Shows a searchable list of users, where each entry either already holds username, avatar and
 * verification or holds only a uid. For a uid-only entry, the row shows a placeholder name and
 * asks UsersProfilesManager for the profile, parses the returned JSON with JsonManager, and fills
 * the row when the profile comes. The holder's tag records which uid the row shows, so a late
 * answer for a recycled row is ignored. Tapping a row opens ProfileActivity for that uid, and the
 * Filter narrows alldata into data by username or uid.
 */
package com.bralelio.code.two.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralelio.code.two.R;
import com.bralelio.code.two.activities.ProfileActivity;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.GlideManager;
import com.bralelio.code.two.managers.JsonManager;
import com.bralelio.code.two.managers.UsersProfilesManager;

import java.util.ArrayList;
import java.util.HashMap;

public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.ViewHolder> implements Filterable {
    /**
     * This is taken from ContextContainer.activity when the adapter is constructed, so that field
     * must already hold an activity.
     */
    LayoutInflater inflater = ContextContainer.activity.getLayoutInflater();
    ArrayList<HashMap<String, Object>> data;
    ArrayList<HashMap<String, Object>> alldata;
    Activity activity;
    /**
     * One manager instance serves every profile lookup this adapter makes.
     */
    UsersProfilesManager manager;

    public UsersAdapter(ArrayList<HashMap<String, Object>> data, Activity activity) {
        this.activity = activity;
        this.data = data;
        this.alldata = data;
        manager = new UsersProfilesManager(activity);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_user, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // The placeholder is set first, so a recycled row does not keep another user's name while
        // its profile is loading.
        holder.name.setText("Sketchcode User");
        // The uid the holder shows now; a profile loaded below for an earlier row is dropped.
        holder.itemView.setTag(String.valueOf(data.get(position).get("uid")));
        if (data.get(position).containsKey("avatar")
                || data.get(position).containsKey("username")
        ) {
            holder.name.setText(data.get(position).get("username").toString());
            GlideManager.commit(holder.icon, data.get(position).get("avatar").toString(), activity.getApplicationContext(), null);
            // verification is parsed as an integer, and only the value 1 shows the badge; any
            // other number hides it.
            if (Integer.parseInt(data.get(position).get("verification").toString()) == 1) {
                holder.vericon.setVisibility(View.VISIBLE);
            } else {
                holder.vericon.setVisibility(View.GONE);
            }

        }else {
            // The previous row's avatar and badge are cleared until the profile comes.
            holder.icon.setImageDrawable(null);
            holder.vericon.setVisibility(View.GONE);
            final String uid = data.get(position).get("uid").toString();
            // The result comes through the listener; uid is final so that the callback can compare
            // it with the row's current tag when it runs.
            manager.getUserData(uid, new Interfaces.LoadListener() {
                @Override
                public void onLoaded(String content) {
                    if (!uid.equals(holder.itemView.getTag())) return;
                    // JsonManager turns the content into a map, which must carry username, avatar
                    // and verification, the same keys a preloaded entry uses.
                    HashMap<String, Object> userdata = JsonManager.toHashMap(content);
                    holder.name.setText(userdata.get("username").toString());
                    GlideManager.commit(holder.icon, userdata.get("avatar").toString(), activity.getApplicationContext(), null);
                    if (Integer.parseInt(userdata.get("verification").toString()) == 1) {
                        holder.vericon.setVisibility(View.VISIBLE);
                    } else {
                        holder.vericon.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(String message) {
                    // On error the placeholder name and the cleared icon stay.
                    if (!uid.equals(holder.itemView.getTag())) return;
                    holder.name.setText("Sketchcode User");
                }
            });
        }

        // Tapping opens the profile of the user at the captured position in data, which is the
        // filtered list while a search is active.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(activity, ProfileActivity.class);
                i.putExtra("uid", data.get(position).get("uid").toString());
                activity.startActivity(i);
            }
        });
    }


    @Override
    public int getItemCount() {
        return data.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView icon;
        ImageView vericon;
        LinearLayout root;
        Button sub;

        ViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.icon);
            name = v.findViewById(R.id.name);
            root = v.findViewById(R.id.root);
            vericon = v.findViewById(R.id.vericon);
            sub = v.findViewById(R.id.sub);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<HashMap<String, Object>> filtered = new ArrayList<>();
                String charString = constraint.toString();
                // A blank query restores alldata. Otherwise the match ignores case and checks
                // username or uid, so "ann" matches a user named "Anna".
                if (!charString.trim().isEmpty()) {
                    for (HashMap<String, Object> element : alldata) {
                        // Elements loaded by uid may have no username; String.valueOf reads it as
                        // "null" instead of throwing.
                        if (String.valueOf(element.get("username")).toLowerCase().contains(constraint.toString().toLowerCase())
                                || element.get("uid").toString().toLowerCase().contains(constraint.toString().toLowerCase())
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
                // Results are published on the main thread; they replace data and rebind every
                // row, which also starts new profile lookups for uid-only rows.
                data = (ArrayList<HashMap<String, Object>>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
