/*
 * Binds Subscription items into RecyclerView rows that show icon, name, description and price. A
 * tap on a row's buy button goes to the SubscriptionClickInterface passed in, identified by that
 * item's subscription_name. The adapter only displays rows and forwards taps; the purchase
 * handling is behind the interface.
 */
package com.bralelio.code.two.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralelio.code.two.R;
import com.bralelio.code.two.items.Subscription;
import com.bralelio.code.two.managers.SubscriptionManager;

import java.util.ArrayList;

public class SubscriptionsAdapter extends RecyclerView.Adapter<SubscriptionsAdapter.ViewHolder> {
    LayoutInflater inflater;
    ArrayList<Subscription> data;
    Activity activity;
    SubscriptionManager.SubscriptionClickInterface clickInterface;

    /**
     * The inflater comes from the given activity. The list is kept by reference, so changes to it
     * show up only after the caller notifies the adapter.
     */
    public SubscriptionsAdapter(ArrayList<Subscription> data, SubscriptionManager.SubscriptionClickInterface clickInterface, Activity activity) {
        inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.data = data;
        this.clickInterface = clickInterface;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_subscription, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.preview.setImageDrawable(data.get(position).icon);
        holder.name.setText(data.get(position).name);
        holder.about.setText(data.get(position).about);
        holder.cost.setText(data.get(position).cost);
        // A new listener is set on every bind and replaces the one from the holder's previous row.
        // It reads data at click time, using the position captured here.
        holder.buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickInterface.onBuyButtonClicked(data.get(position).subscription_name);
            }
        });
    }


    @Override
    public int getItemCount() {
        return data.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView preview;
        TextView name;
        TextView about;
        TextView cost;
        Button buy;

        /**
         * Views are looked up once per holder, so binding only sets their contents.
         */
        ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            about = v.findViewById(R.id.info);

            preview = v.findViewById(R.id.preview);
            cost = v.findViewById(R.id.price);
            buy = v.findViewById(R.id.buy);
        }
    }

}
