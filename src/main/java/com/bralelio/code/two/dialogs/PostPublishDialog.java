/*
 * Presents a bottom sheet for writing a post: a text field, a grid of attached file links, an
 * add-file button and a publish button. The constructor inflates dialog_newpost and binds every
 * view; callers wire both buttons, feed links back through addFile, and on publish read getText
 * and getListFiles. The sheet performs neither action itself; both come from the supplied
 * listeners.
 */
package com.bralelio.code.two.dialogs;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.bralelio.code.two.R;
import com.bralelio.code.two.adapters.FilesListAdapter;

import java.util.ArrayList;

public class PostPublishDialog
{
    /**
     * Package-private, so classes in this package can reach the sheet directly.
     */
    BottomSheetDialog bottomSheetDialog;
    private LayoutInflater layoutInflater;
    private Activity activity;
    private View view;
    private TextInputEditText text;
    private Button publish;
    private Button addfile;
    private GridView files;
    private ArrayList<String> fileLinks;


    public PostPublishDialog(Activity activity)
    {
        this.activity = activity;
        layoutInflater = activity.getLayoutInflater();
        initilize();
    }
    private PostPublishDialog initilize()
    {
        bottomSheetDialog = new BottomSheetDialog(activity,R.style.SheetDialog);
        view = layoutInflater.inflate(R.layout.dialog_newpost,null);
        bottomSheetDialog.setContentView(view);

        publish = view.findViewById(R.id.upload);
        addfile = view.findViewById(R.id.addfile);
        text = view.findViewById(R.id.text);
        files = view.findViewById(R.id.files);

        return this;
    }

    public PostPublishDialog addAddFileButtonClickListener(View.OnClickListener onClickListener)
    {
        addfile.setOnClickListener(onClickListener);
        return this;
    }

    public PostPublishDialog addFile(String link)
    {
        // Created on the first link, so it stays null until then.
        if(fileLinks==null)
            fileLinks = new ArrayList<String>();
        fileLinks.add(link);
        // A new adapter over the whole list replaces the old one on every add; after adding "a"
        // then "b" the grid shows an adapter over [a, b].
        files.setAdapter(new FilesListAdapter(fileLinks));
        return this;
    }

    public PostPublishDialog setOnPublishClickListener(View.OnClickListener onClickListener)
    {
        publish.setOnClickListener(onClickListener);
        return this;
    }

    public CharSequence getText() {
        // Reads the field when called, so callers should call it inside the publish listener, not
        // while wiring it.
        return text.getText();
    }
    public PostPublishDialog show()
    {
        bottomSheetDialog.show();
        return this;
    }
    public PostPublishDialog dismiss()
    {
        bottomSheetDialog.dismiss();
        return this;
    }

    public ArrayList<String> getListFiles()
    {
        // Null, not an empty list, when addFile never ran.
        return fileLinks;
    }
}
