// Stand-in for the AHBottomNavigation library (com.aurelhubert.ahbottomnavigation), which no
// registry serves: a bottom bar that shows its tabs (icon + title), tints the selected one with the
// accent colour, shows a small badge per tab and reports selections to its listener.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AHBottomNavigation extends LinearLayout {
    private final ArrayList<AHBottomNavigationItem> items = new ArrayList<>();
    private final HashMap<Integer, String> notifications = new HashMap<>();
    private OnTabSelectedListener onTabSelectedListener;
    private int currentItem = 0;
    private int accentColor = Color.BLACK;
    private int inactiveColor = Color.GRAY;

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
        this.onTabSelectedListener = onTabSelectedListener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    // Selects the tab and reports it to the listener, as a tap on the tab does.
    public void setCurrentItem(int position) {
        boolean wasSelected = position == currentItem;
        if (onTabSelectedListener == null || onTabSelectedListener.onTabSelected(position, wasSelected)) {
            currentItem = position;
            refresh();
        }
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        refresh();
    }

    // An empty (or null) title clears the badge of that tab.
    public void setNotification(String title, int position) {
        if (title == null || title.isEmpty()) {
            notifications.remove(position);
        } else {
            notifications.put(position, title);
        }
        refresh();
    }

    void setItems(List<AHBottomNavigationItem> newItems) {
        items.clear();
        items.addAll(newItems);
        for (AHBottomNavigationItem item : items) {
            item.navigation = this;
        }
        refresh();
    }

    // Rebuilds the tab views from the items and the current state.
    void refresh() {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            addView(createTab(i), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private View createTab(final int position) {
        Context context = getContext();
        AHBottomNavigationItem item = items.get(position);
        int color = position == currentItem ? accentColor : inactiveColor;

        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(0, dp(6), 0, dp(6));

        FrameLayout iconFrame = new FrameLayout(context);
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(item.getDrawable(context));
        icon.setColorFilter(color);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(dp(24), dp(24));
        iconParams.setMargins(dp(8), dp(2), dp(8), 0);
        iconFrame.addView(icon, iconParams);

        String notification = notifications.get(position);
        if (notification != null) {
            TextView badge = new TextView(context);
            badge.setText(notification);
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            badge.setGravity(Gravity.CENTER);
            badge.setMinWidth(dp(16));
            badge.setPadding(dp(3), 0, dp(3), 0);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.RED);
            background.setCornerRadius(dp(8));
            badge.setBackground(background);
            iconFrame.addView(badge, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.END));
        }

        TextView title = new TextView(context);
        title.setText(item.getTitle());
        title.setTextColor(color);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setSingleLine(true);

        tab.addView(iconFrame);
        tab.addView(title);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItem(position);
            }
        });
        return tab;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
