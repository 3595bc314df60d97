/*
 * Displays a bottom sheet from the infodialog layout with a title, an info text, an icon and an
 * open-profile button. Every view is inflated and looked up in the constructor, so setters can run
 * in any order, before or after show. The icon has no setter; callers fill it through getIcon.
 */
package com.bralelio.code.two.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.bralelio.code.two.R;

public class InfoDialog
{
    private Activity activity;
    private BottomSheetDialog bottomSheetDialog;
    private View view;
    private TextView info,title;
    private Button openprofile;
    private ImageView icon;

    public InfoDialog(Activity activity)
    {
        this.activity = activity;
        bottomSheetDialog = new BottomSheetDialog(activity,R.style.SheetDialog);
        view = activity.getLayoutInflater().inflate(R.layout.infodialog_layout,null);
        bottomSheetDialog.setContentView(view);
        info = view.findViewById(R.id.info);
        title = view.findViewById(R.id.title);
        openprofile = view.findViewById(R.id.openprofile);
        icon = view.findViewById(R.id.icon);
    }
    public InfoDialog setInfo(String str)
    {
        info.setText(str);
        return this;
    }
    public InfoDialog setTitle(String str)
    {
        title.setText(str);
        return this;
    }
    public InfoDialog setOnOpenProfileClickListener(View.OnClickListener onClickListener)
    {
        // Replaces any earlier listener; a click does not close the sheet by itself.
        openprofile.setOnClickListener(onClickListener);
        return this;
    }

    public InfoDialog show()
    {
        bottomSheetDialog.show();
        return this;
    }

    public ImageView getIcon() {
        return icon;
    }
}
