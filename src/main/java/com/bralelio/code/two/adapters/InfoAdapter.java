/*
 * Backs an AdapterView with title and value rows from a list of maps, reusing the recycled row
 * view when one is given. A row's click runs the InfoBuilder.Click stored under the onClick key,
 * if there is one.
 */
package com.bralelio.code.two.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralelio.code.two.R;
import com.bralelio.code.two.builders.InfoBuilder;
import com.bralelio.code.two.containers.ContextContainer;

import java.util.ArrayList;
import java.util.HashMap;

public class InfoAdapter extends BaseAdapter{

    private ArrayList<HashMap<String, Object>> data;
    

    public InfoAdapter(ArrayList<HashMap<String, Object>> data)
    {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int p1) {
        return data.get(p1);
    }

    @Override
    public long getItemId(int p1) {
        // The position doubles as the id, so an id follows its slot, not its entry, when the list
        // changes.
        return p1;
    }

    @Override
    public View getView(final int position, View view, ViewGroup p3) {
        if(view == null){
            view = ContextContainer.activity.getLayoutInflater().inflate(R.layout.item_info, p3, false);
        }

        
        TextView title = view.findViewById(R.id.info_title);
        TextView val = view.findViewById(R.id.info_value);
        
        title.setText(data.get(position).get("title").toString());
        val.setText(data.get(position).get("value").toString());
        
        view.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v)
                {
                    // A click does nothing when onClick is missing or holds any other type. The
                    // entry is looked up at click time by the position captured when the view was
                    // bound.
                    if(!(data.get(position).get("onClick") == null))
                    {
                        if(data.get(position).get("onClick") instanceof InfoBuilder.Click)
                        {
                            InfoBuilder.Click click = (InfoBuilder.Click)data.get(position).get("onClick");
                            click.onClick();
                        }
                    }
                }
            });
        
        return view;
    } 
}
