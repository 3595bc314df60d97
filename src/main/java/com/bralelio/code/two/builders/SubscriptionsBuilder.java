/*
 * Builds a list of Subscription items, either from ready values or from resource ids resolved
 * through the context given at construction. Amount and day count pass through unchanged as
 * strings.
 */
package com.bralelio.code.two.builders;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bralelio.code.two.items.Subscription;

import java.util.ArrayList;

public class SubscriptionsBuilder
{
    private ArrayList<Subscription> subscriptions= new ArrayList<Subscription>();
    private Context context;

    public SubscriptionsBuilder(Context context) {
        this.context = context;
    }

    public ArrayList<Subscription> getSubscriptions() {
        // Returns the field itself, not a copy.
        return subscriptions;
    }

    public void add(Drawable drawable,String title, String desc, String ammount, String daycount)
    {
        Subscription subscription = new Subscription(drawable,title,desc,ammount,daycount);
        subscriptions.add(subscription);
    }

    public void add(int drawable_res,int title_res, int desc_res, String ammount, String daycount)
    {
        // All three resources are resolved before anything is appended, so a bad id throws and
        // leaves the list unchanged.
        Subscription subscription = new Subscription(context.getDrawable(drawable_res),context.getString(title_res),context.getString(desc_res),ammount,daycount);
        subscriptions.add(subscription);
    }
}
