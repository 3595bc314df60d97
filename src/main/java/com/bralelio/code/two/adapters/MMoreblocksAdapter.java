/*
 * Lists moreblock submissions awaiting moderation, using the same item_mcode layout and button
 * behaviour as the code moderation list. Accept and decline pass the entry's id to ModerateManager
 * and remove the row at once, and the view button shows a RoundedDialog. Here the dialog decodes
 * the entry's block_data from Base64 before showing it. The caller's list is mutated in place.
 */
package com.bralelio.code.two.adapters;

import android.app.Activity;
import android.util.Base64;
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

public class MMoreblocksAdapter extends RecyclerView.Adapter<MMoreblocksAdapter.ViewHolder>{

    LayoutInflater inflater;

    ArrayList<HashMap<String, Object>> data;

    Activity activity;
    
    ModerateManager moderateManager;

    public MMoreblocksAdapter(ArrayList<HashMap<String, Object>> data, Activity activity)
    {
        this.inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.data = data;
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
                moderateManager.acceptMoreblock(data.get(position).get("id").toString());
                // Removal uses the bind-time position; the full rebind after notifyDataSetChanged
                // gives every listener its entry's current position again.
                data.remove(position);
                notifyDataSetChanged();
            }
        });

        holder.notaccept.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                moderateManager.declineMoreblock(data.get(position).get("id").toString());
                data.remove(position);
                notifyDataSetChanged();
            }
        });  
        
        holder.see.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View p1)
                {
                    // Cancel is disabled, so only OK remains, and it just dismisses the dialog.
                    final RoundedDialog dialog = new RoundedDialog(activity);
                    // block_data is Base64-decoded with default flags, and the bytes become a
                    // String in the platform default charset. A value that isn't valid Base64
                    // makes decode throw IllegalArgumentException. The message has three lines,
                    // for name, the decoded block_data and about; the block_data line uses a
                    // literal label, not a string resource.
                    dialog.setTitle(R.string.info).setMessage(activity.getString(R.string.name).concat(": ".concat(data.get(position).get("name").toString().concat("\nblock_data: ".concat(new String(Base64.decode((data.get(position).get("block_data").toString().getBytes()), Base64.DEFAULT))).concat("\n".concat(activity.getString(R.string.infoaboutmoreblock).concat(": ".concat(data.get(position).get("about").toString()))))))))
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
     * Holds one row's views, found once per inflated layout.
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
