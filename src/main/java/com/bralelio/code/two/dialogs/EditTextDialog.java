/*
 * Asks the user for one line of text in an AlertDialog and passes it to an onInput callback. A
 * build overload must run first: it inflates the input layout, keeps its EditText and
 * TextInputLayout in fields and prepares the AlertDialog.Builder. show, setText and setHint all
 * dereference those fields. Calling build again replaces every field, so later setters touch only
 * the newest layout.
 */
package com.bralelio.code.two.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.bralelio.code.two.R;

public class EditTextDialog
{
    private Activity activity;
    private AlertDialog.Builder alert;
    private EditText editText;
    private TextInputLayout editTextLayout;

    public EditTextDialog(Activity activity)
    {
        this.activity = activity;

    }

    /**
     * The callback gets the field's text as it is when OK is tapped, possibly empty, so setText
     * after build still counts.
     */
    public EditTextDialog build(String title,final onInput onInput)
    {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_edittext1x,null);
        editText = view.findViewById(R.id.e);
        editTextLayout = view.findViewById(R.id.elayout);

        alert = new AlertDialog.Builder(activity);
        alert.setTitle(title).setView(view).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onInput.onSuccess(editText.getText().toString());
            }
        });
        return  this;
    }
    public EditTextDialog build(int title_res,final onInput onInput)
    {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_edittext1x,null);
        editText = view.findViewById(R.id.e);
        editTextLayout = view.findViewById(R.id.elayout);

        alert = new AlertDialog.Builder(activity);
        // The title resource becomes a string here; otherwise this overload matches the String
        // one.
        alert.setTitle(activity.getString(title_res)).setView(view).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onInput.onSuccess(editText.getText().toString());
            }
        });
        return  this;
    }
    public EditTextDialog show()
    {
        // AlertDialog.Builder.show creates a new dialog on each call, and no handle to it is kept
        // here.
        alert.show();
        return this;
    }
    public EditTextDialog setText(String text)
    {
        editText.setText(text);
        return this;
    }
    public EditTextDialog setHint(String text)
    {
        editTextLayout.setHint(text);
        return this;
    }
    public EditTextDialog setHint(int text)
    {
        editTextLayout.setHint(activity.getString(text));
        return this;
    }

    /**
     * Only OK reports; closing the dialog any other way calls nothing.
     */
    public interface onInput{
        void onSuccess(String result);
    }
}
