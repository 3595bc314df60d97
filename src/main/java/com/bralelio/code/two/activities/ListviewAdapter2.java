package com.bralelio.code.two.activities;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bralelio.code.two.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The items of the tutorial draft in TutorialAddActivity, each with a button that removes it.
 * Built on a background thread, so the constructor touches no views.
 */
public class ListviewAdapter2 extends BaseAdapter {
    // The live draft list: TutorialAddActivity adds to it and publishes it.
    public static ArrayList<HashMap<String, Object>> _data;
    Context context;

    public ListviewAdapter2(ArrayList<HashMap<String, Object>> data, Context context, Activity activity) {
        // The list is kept by reference in the static field, so items TutorialAddActivity adds
        // show up after notifyDataSetChanged.
        _data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return _data.size();
    }

    @Override
    public Object getItem(int position) {
        return _data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflates only when there is no recycled row. The texts and the remove listener are
            // set again on every call.
            view = LayoutInflater.from(context).inflate(R.layout.item_tutorial_draft, parent, false);
        }
        TextView type = view.findViewById(R.id.type);
        TextView value = view.findViewById(R.id.value);
        ImageView remove = view.findViewById(R.id.remove);
        // Every draft item needs non-null "type" and "value" entries.
        type.setText(_data.get(position).get("type").toString());
        value.setText(_data.get(position).get("value").toString());
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later items move up by one. notifyDataSetChanged rebinds the rows, so each row
                // gets its new position.
                _data.remove(position);
                notifyDataSetChanged();
                // Saved like the activity saves an added item, so the draft survives restarts.
                TutorialAddActivity.sharedPreferences.edit().putString("json", new Gson().toJson(_data)).apply();
            }
        });
        return view;
    }
}
