/*
 * Subscription offer with an Android Drawable icon, display texts, a cost string and an
 * identifying name.
 */
package com.bralelio.code.two.items;

import android.graphics.drawable.Drawable;

public class Subscription {

    public Drawable icon;
    public String name;
    public String about;
    public String cost;
    public String subscription_name;

    public Subscription(Drawable icon , String name , String about , String cost , String name_id) {
        this.icon = icon;
        this.name = name;
        this.about = about;
        this.cost = cost;
        // The name_id argument ends up in subscription_name, not in name.
        this.subscription_name = name_id;
    }
}
