// Stand-in for the AHBottomNavigation library's menu adapter (com.aurelhubert.ahbottomnavigation),
// which no registry serves: reads the tabs (title + icon) from a menu resource and puts them on a
// bottom bar.
package com.aurelhubert.ahbottomnavigation;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;

public class AHBottomNavigationAdapter {
    private final ArrayList<AHBottomNavigationItem> items = new ArrayList<>();

    public AHBottomNavigationAdapter(Activity activity, int menuRes) {
        // A throwaway popup menu only serves to inflate the menu resource.
        PopupMenu popupMenu = new PopupMenu(activity, new View(activity));
        Menu menu = popupMenu.getMenu();
        popupMenu.getMenuInflater().inflate(menuRes, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            CharSequence title = menuItem.getTitle();
            items.add(new AHBottomNavigationItem(title == null ? "" : title.toString(), menuItem.getIcon()));
        }
    }

    public void setupWithBottomNavigation(AHBottomNavigation bottomNavigation) {
        bottomNavigation.setItems(items);
    }

    public AHBottomNavigationItem getNavigationItem(int index) {
        return items.get(index);
    }
}
