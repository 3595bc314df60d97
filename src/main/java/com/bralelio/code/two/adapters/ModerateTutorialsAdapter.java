/*
 * Lists tutorials waiting for moderation, one row each with a title and three buttons. Accept and
 * decline send the tutorial id through ModerateManager and drop the row from the shared data list
 * straight away. The view button opens TutorialActivity on a page built from the id.
 */
package com.bralelio.code.two.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralelio.code.two.R;
import com.bralelio.code.two.activities.TutorialActivity;
import com.bralelio.code.two.managers.ModerateManager;

import java.util.ArrayList;
import java.util.HashMap;

public class ModerateTutorialsAdapter extends RecyclerView.Adapter<ModerateTutorialsAdapter.ViewHolder> {
    ArrayList<HashMap<String, Object>> data;
    Activity activity;
    LayoutInflater inflater;
    ModerateManager moderateManager;

    /**
     * data is held by reference, so the removals below also change the caller's list.
     */
    public ModerateTutorialsAdapter(ArrayList<HashMap<String, Object>> data, Activity activity) {
        inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.data = data;
        moderateManager = new ModerateManager(activity);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_mcode, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.name.setText(data.get(position).get("title").toString());
        holder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is removed right after the call returns, without waiting for any result
                // from it.
                moderateManager.acceptTutorial(data.get(position).get("id").toString());
                data.remove(position);
                // Every row is rebound, not just the removed one, because each listener holds the
                // position from its last bind. Removing row 2 of 5 moves old row 3 to position 2,
                // and its buttons must act on the new index.
                notifyDataSetChanged();
            }
        });

        holder.notaccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moderateManager.declineTutorial(data.get(position).get("id").toString());
                data.remove(position);
                notifyDataSetChanged();
            }
        });
        holder.see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(activity, TutorialActivity.class);
                // Passes the title and a fixed "0" for ver, together with the view address for
                // this id.
                intent.putExtra("title", data.get(position).get("title").toString());
                intent.putExtra("ver", "0");
                intent.putExtra("url", "https://api.example/api/sketchcode/tutorials/view.php?id="+data.get(position).get("id").toString());
                activity.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout root;
        ImageView see, accept, notaccept;
        TextView name;

        ViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            // These three image views act as the see, accept and decline buttons bound above.
            see = view.findViewById(R.id.see);
            accept = view.findViewById(R.id.accept);
            notaccept = view.findViewById(R.id.notaccept);
            name = view.findViewById(R.id.name);
        }
    }
}
