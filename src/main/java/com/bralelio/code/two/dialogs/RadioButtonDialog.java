/*
 * Offers a single-choice list in an AlertDialog and reports the chosen index to an onItemClick
 * listener when OK is pressed. setArray must come before build, since build hands the array to the
 * dialog; setTitle, show and dismiss need the dialog that build creates. The listener is read only
 * at click time, so it may be set before or after build.
 */
package com.bralelio.code.two.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.bralelio.code.two.interfaces.Interfaces;

public class RadioButtonDialog
{
    private Activity activity;
    AlertDialog dialog;
    private Interfaces.onItemClick itemClick;
    /**
     * Empty by default, so building without setArray gives no rows, and OK still reports 0.
     */
    private String[] array = new String[0];
    /**
     * Starts at 0, so the first row is preselected; it survives a rebuild, so the new dialog opens
     * on the last tapped row.
     */
    private int checkedItem = 0;

    public RadioButtonDialog setArray(String[] array) {
        this.array = array;
        return this;
    }

    public RadioButtonDialog(Activity activity)
    {
        this.activity = activity;
        // A do-nothing default, so OK never calls a null listener when none was set.
        itemClick = new Interfaces.onItemClick() {
            @Override
            public void onClick(int pos) {

            }
        };
    }

    private Activity getActivity() {
        return activity;
    }

    public RadioButtonDialog build()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Fixed title; setTitle after build overrides it on the created dialog.
        builder.setTitle("Choose");
        builder.setSingleChoiceItems(array, checkedItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // A tap only records the row; nothing is reported until OK.
                checkedItem = i;
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                itemClick.onClick(checkedItem);
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        return this;
    }
    public RadioButtonDialog setTitle(String title)
    {
        dialog.setTitle(title);
        return this;
    }
    public RadioButtonDialog listener(final Interfaces.onItemClick itemClick)
    {
        this.itemClick = itemClick;
        return this;
    }
    public RadioButtonDialog dismiss(){
        dialog.dismiss();
        return this;
    }
    public RadioButtonDialog show()
    {
        dialog.show();
        return this;
    }
}
