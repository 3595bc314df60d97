/*
 * Shows a list of chats in a RecyclerView, one row per map holding name, avatar and uid, plus an
 * optional lastmsg. The constructor stores the same list as both the shown data and the full
 * alldata. The filter builds a subset from alldata and swaps it into data, so binding, counting
 * and clicks all read whichever list is current. Tapping a row opens MessangerActivity for that
 * chat.
 */
package com.bralelio.code.two.adapters;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralelio.code.two.R;
import com.bralelio.code.two.activities.MessangerActivity;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.managers.GlideManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * Adapter for chat list
 *
 */

public class ChatsAdapter extends RecyclerView.Adapter<ChatsAdapter.ViewHolder> implements Filterable
{
	/**
	 * Runs when the adapter is created and uses the activity held in ContextContainer, not the
	 * activity passed to the constructor, so that static must already be set.
	 */
	LayoutInflater inflater = ContextContainer.activity.getLayoutInflater();
    
    Activity activity;
    
    ArrayList<HashMap<String, Object>> data;
    
    /**
     * Full unfiltered list; filtering always reads from here, so a narrow query can be followed by
     * a wider one.
     */
    ArrayList<HashMap<String, Object>> alldata;
    
    @Override
    public Filter getFilter()
    {
        return new Filter(){
        
            @Override
            protected FilterResults performFiltering(CharSequence query)
			{
                ArrayList<HashMap<String, Object>> finaldata = new ArrayList<>();
                // A blank or whitespace-only query restores alldata itself rather than a copy.
                // Otherwise each name gets a case-sensitive substring test against the untrimmed
                // query: "Al" keeps "Alex" but not "alex".
                if(!query.toString().trim().isEmpty())
                {
                    for(HashMap<String, Object> map : alldata)
                    {
                        if(map.get("name").toString().contains(query))
                        {
                            finaldata.add(map);
                        }
                    }
                }
                else
                {
                    finaldata = alldata;
                }
                
                FilterResults results = new FilterResults();

                results.values = finaldata;

                return results;
            }

            @Override
            protected void publishResults(CharSequence cs, FilterResults fr) {
                // Replacing data before notifyDataSetChanged makes getItemCount and every rebind
                // use the new subset.
                data = (ArrayList<HashMap<String, Object>>) fr.values;
                notifyDataSetChanged();
            }
        
        };
    }

    public ChatsAdapter(ArrayList<HashMap<String, Object>> data, Activity activity) 
    {
        this.activity = activity;
        this.data = data;
        // Both fields start as one list, so changes the caller makes to it show in both until a
        // non-blank filter replaces data.
        this.alldata = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View v = inflater.inflate(R.layout.item_chat, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) 
	{
		holder.title.setText(data.get(position).get("name").toString());
		GlideManager.commit(holder.icon, data.get(position).get("avatar").toString(), activity, null);
		holder.itemView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent i = new Intent();
				i.setClass(activity, MessangerActivity.class);
                // The position captured at bind selects the chat; its uid and name go to the
                // messenger screen as extras.
                i.putExtra("uid", data.get(position).get("uid").toString());
                i.putExtra("title", data.get(position).get("name").toString());
				activity.startActivity(i);
			}
		});
		
        // Falls back to the no_messages string when lastmsg is absent or an empty string.
        // Otherwise the text is parsed with Html.fromHtml so its markup is rendered.
        if(data.get(position).containsKey("lastmsg"))
        {
            if(!data.get(position).get("lastmsg").toString().isEmpty())
            {
                holder.lastmsg.setText(Html.fromHtml(data.get(position).get("lastmsg").toString()));
            }
            else
            {
                holder.lastmsg.setText(R.string.no_messages);
            }
        }
        else
        {
            holder.lastmsg.setText(R.string.no_messages);
        }
		
		
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
    
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        TextView lastmsg;
        
        ViewHolder(View v) 
		{
            super(v);
            title = v.findViewById(R.id.title);
            icon = v.findViewById(R.id.icon);
            lastmsg = v.findViewById(R.id.lastmsg);
        }
    }
}
