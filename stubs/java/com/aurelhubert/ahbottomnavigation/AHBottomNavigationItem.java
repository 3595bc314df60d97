// Stand-in for the AHBottomNavigation library's tab item (com.aurelhubert.ahbottomnavigation),
// which no registry serves: a title and an icon; changing the icon updates the shown tab.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class AHBottomNavigationItem {
    private final String title;
    private Drawable drawable;
    private int drawableRes;
    AHBottomNavigation navigation;

    AHBottomNavigationItem(String title, Drawable drawable) {
        this.title = title;
        this.drawable = drawable;
    }

    public void setDrawable(int drawableRes) {
        this.drawableRes = drawableRes;
        this.drawable = null;
        if (navigation != null) {
            navigation.refresh();
        }
    }

    String getTitle() {
        return title;
    }

    Drawable getDrawable(Context context) {
        if (drawable == null && drawableRes != 0) {
            drawable = ContextCompat.getDrawable(context, drawableRes);
        }
        return drawable;
    }
}
