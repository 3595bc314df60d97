/*
 * Gathers menu entries for a "more" page as three parallel lists of titles, drawables and click
 * listeners, then hands them to a MorePageMenuAdapter. Each add call appends to all three lists
 * together, so index i in every list describes the same entry.
 */
package com.bralelio.code.two.builders;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bralelio.code.two.adapters.MorePageMenuAdapter;

import java.util.ArrayList;

public class MorePageBuilder
{
    private Context context;
    private ArrayList<String> arrayListMenu = new ArrayList<String>();
    private ArrayList<Drawable> drawables = new ArrayList<Drawable>();
    private ArrayList<View.OnClickListener> onClickListeners = new ArrayList<View.OnClickListener>();

    public MorePageBuilder(Context context)
    {
        this.context = context;
    }

    public void add(String title, int drawableRes, View.OnClickListener onClickListener)
    {
        arrayListMenu.add(title);
        // The drawable is loaded now, through the constructor's context, so an invalid id throws
        // after the title is already appended and leaves the lists unequal in length.
        drawables.add(context.getResources().getDrawable(drawableRes));
        onClickListeners.add(onClickListener);
    }

    public void add(int title_res, int drawableRes, View.OnClickListener onClickListener)
    {
        arrayListMenu.add(context.getString(title_res));
        drawables.add(context.getResources().getDrawable(drawableRes));
        onClickListeners.add(onClickListener);
    }

    /**
     * The three lists themselves are passed in; with no prior add calls they are empty.
     */
    public MorePageMenuAdapter getAdapter(Activity activity)
    {
        return new MorePageMenuAdapter(activity,arrayListMenu,drawables,onClickListeners);
    }
}
