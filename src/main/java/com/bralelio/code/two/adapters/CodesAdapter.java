/*
 * Lists code entries in a RecyclerView, each row showing its name and a grid of category tags
 * built from the entry's categories string by JsonManager.toStringArrayList. As in the chat list,
 * data and alldata start as the same list, and the filter swaps a subset into data, which binding,
 * counting and clicks read. Tapping a row opens CodeActivity with the entry's text fields as
 * extras.
 */
package com.bralelio.code.two.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralelio.code.two.R;
import com.bralelio.code.two.activities.CodeActivity;
import com.bralelio.code.two.managers.JsonManager;

import java.util.ArrayList;
import java.util.HashMap;

public class CodesAdapter extends RecyclerView.Adapter<CodesAdapter.ViewHolder> implements Filterable
{	
	LayoutInflater inflater;
	
	ArrayList<HashMap<String, Object>> data;
	
	Activity activity;
	
	ArrayList<HashMap<String, Object>> alldata;
	
	@Override
	public Filter getFilter()
	{
		return new Filter(){

				@Override
				protected FilterResults performFiltering(CharSequence query)
				{
					ArrayList<HashMap<String, Object>> finaldata = new ArrayList<>();
					// A non-blank query keeps an entry when its name contains the query ignoring
					// case, so "json" matches "JSON Parser", or when its category list contains
					// the query. Categories are parsed again for every entry on each filter pass.
					if(!query.toString().trim().isEmpty())
					{
						for(HashMap<String, Object> map : alldata)
						{
							ArrayList<String> tags = JsonManager.toStringArrayList(map.get("categories").toString());
							if(map.get("name").toString().toLowerCase().contains(query.toString().toLowerCase()) || tags.contains(query))
							{
								finaldata.add(map);
							}
						}
					}
					else
					{
						// A blank query makes the full list itself the result.
						finaldata = alldata;
					}
					
					FilterResults results = new FilterResults();
					
					results.values = finaldata;
					
					return results;
				}

				@Override
				protected void publishResults(CharSequence c, FilterResults r) {
					data = (ArrayList<HashMap<String, Object>>) r.values;
					
					notifyDataSetChanged();
				}
			
		};
	}
	
	public CodesAdapter(ArrayList<HashMap<String, Object>> data, Activity activity)
	{
		this.inflater = activity.getLayoutInflater();
		this.activity = activity;
		this.data = data;
		this.alldata = data;
	}
	
	@Override
	public CodesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int id) {
 		View main = inflater.inflate(R.layout.item_code, parent, false);
		return new ViewHolder(main);
	}

	@Override
	public void onBindViewHolder(final CodesAdapter.ViewHolder holder, final int position) {
		holder.title.setText(data.get(position).get("name").toString());
		
		// A fresh TagsAdapter is set on every bind because the holder may be recycled from another
		// entry.
		holder.tags.setAdapter(new TagsAdapter(JsonManager.toStringArrayList(data.get(position).get("categories").toString())));
		
		holder.itemView.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v){
				Intent i = new Intent();
				i.setClass(activity, CodeActivity.class);
				// The entry at the position captured at bind must hold name, code, about and
				// developer, since each is read with toString when the row is tapped.
				i.putExtra("name", data.get(position).get("name").toString());
				i.putExtra("code", data.get(position).get("code").toString());
				i.putExtra("about", data.get(position).get("about").toString());
				i.putExtra("developer", data.get(position).get("developer").toString());
				activity.startActivity(i);
			}
			
		});

	}

	@Override
	public int getItemCount() {
		return data.size();
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder
	{
		TextView title;
		GridView tags;
		
		ViewHolder(View main)
		{
			super(main);
			title = main.findViewById(R.id.title);
			tags = main.findViewById(R.id.tags);
		}
	}

}
