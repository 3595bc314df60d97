/*
 * Lists code submissions awaiting moderation in a RecyclerView, each row with its name and accept,
 * decline and view buttons. Accept and decline pass the entry's id to ModerateManager and then
 * remove the row at once, without waiting for any result. View opens a RoundedDialog with the
 * entry's details. The list passed in is the one that gets mutated, so the caller sees every
 * removal.
 */
package com.bralelio.code.two.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralelio.code.two.R;
import com.bralelio.code.two.dialogs.RoundedDialog;
import com.bralelio.code.two.managers.ModerateManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 *
 * Adapter for codes moderation
 *
 */ 

public class MCodesAdapter extends RecyclerView.Adapter<MCodesAdapter.ViewHolder>{

    LayoutInflater inflater;

    ArrayList<HashMap<String, Object>> data;

    Activity activity;
    
    ModerateManager moderateManager;

    public MCodesAdapter(ArrayList<HashMap<String, Object>> data, Activity activity)
    {
        this.inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.data = data;
        // One ModerateManager serves all rows.
        this.moderateManager = new ModerateManager(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup p1, int p2) {
        View v = inflater.inflate(R.layout.item_mcode, p1, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.name.setText(data.get(position).get("name").toString());
        
        holder.accept.setOnClickListener(new View.OnClickListener(){

             @Override
             public void onClick(View v){
                 moderateManager.acceptCode(data.get(position).get("id").toString());
                 // The row is removed by its bind-time position. notifyDataSetChanged then rebinds
                 // every visible row, so each listener picks up its entry's new position.
                 data.remove(position);
                 notifyDataSetChanged();
             }
         });

        holder.notaccept.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                moderateManager.declineCode(data.get(position).get("id").toString());
                data.remove(position);
                notifyDataSetChanged();
            }
        });  
        
        holder.see.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View p1)
                {
                    // Only the OK button is kept, and it just dismisses the dialog.
                    final RoundedDialog dialog = new RoundedDialog(activity);
                    // Builds three lines, each a string-resource label, then ": ", then the value,
                    // for name, code and about. An entry named Sort with about text Demo gets a
                    // first line of the name label plus ": Sort" and a last line of the about
                    // label plus ": Demo".
                    dialog.setTitle(R.string.info).setMessage(activity.getString(R.string.name).concat(": ".concat(data.get(position).get("name").toString().concat("\n").concat(activity.getString(R.string.code).concat(": ").concat(data.get(position).get("code").toString().concat("\n").concat(activity.getString(R.string.info_about_code).concat(": ").concat(data.get(position).get("about").toString())))))))
                        .disableButton(RoundedDialog.BUTTON_CANCEL).setOkButton(R.string.ok, new View.OnClickListener(){

                            @Override
                            public void onClick(View p1)
                            {
                                dialog.dismiss();
                            }
                        }) 
                        .show();
                }
            });
    }  

    @Override
    public int getItemCount(){
        return data.size();
    }

    /**
     * Caches the views of one item_mcode row so binding needs no repeated lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        LinearLayout root;
        ImageView see;
        ImageView accept;
        ImageView notaccept;
        TextView name;

        ViewHolder(View v){
            super(v);
            root = v.findViewById(R.id.root);
            see = v.findViewById(R.id.see);
            accept = v.findViewById(R.id.accept);
            notaccept = v.findViewById(R.id.notaccept);
            name = v.findViewById(R.id.name);
        }
    }
}
