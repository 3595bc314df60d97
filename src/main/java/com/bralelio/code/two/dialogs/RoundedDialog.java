/*
 * Shows an AppCompatDialog built from the rounded_dialog layout with a title, a message and ok and
 * cancel buttons. The constructor creates the dialog and binds every view at once, clearing the
 * window background so only the layout's own background shows. Setters return this for chaining;
 * disableButton hides one button by its BUTTON_OK or BUTTON_CANCEL code, and getDialog exposes the
 * dialog for settings not wrapped here.
 */
package com.bralelio.code.two.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.bralelio.code.two.R;

public class RoundedDialog
{
    /**
     * Codes for disableButton: 0 selects ok, 1 selects cancel.
     */
    public static int BUTTON_OK = 0;
    public static int BUTTON_CANCEL = 1;
    /**
     * Protected so subclasses can reach the views and dialog.
     */
    protected Activity activity;
    protected View view;
    protected TextView title,msg;
    protected Button okbutton,cancelbutton;
    protected AppCompatDialog appCompatDialog;

    public AppCompatDialog getDialog()
    {
        return appCompatDialog;
    }

    public RoundedDialog(Activity activity)
    {
        this.activity = activity;
        appCompatDialog = new AppCompatDialog(activity);
        initViews();
    }
    private void initViews()
    {
        view = activity.getLayoutInflater().inflate(R.layout.rounded_dialog,null);
        appCompatDialog.setContentView(view);
        title = view.findViewById(R.id.title);
        okbutton = view.findViewById(R.id.buttonok);
        cancelbutton = view.findViewById(R.id.buttoncancel);
        msg = view.findViewById(R.id.msg);

        // Replaces the window's default background with a fully transparent one.
        appCompatDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public RoundedDialog setTitle(int title)
    {
        this.title.setText(title);
        return this;
    }
    public RoundedDialog setTitle(String title)
    {
        this.title.setText(title);
        return this;
    }

    public RoundedDialog setMessage(int msg)
    {
        this.msg.setText(msg);
        return this;
    }
    public RoundedDialog setMessage(String msg)
    {
        this.msg.setText(msg);
        return this;
    }
    /**
     * Button text takes only a resource id; the listener replaces any previous one and does not
     * dismiss the dialog by itself.
     */
    public RoundedDialog setOkButton(int text, View.OnClickListener onClickListener)
    {
        okbutton.setText(text);
        okbutton.setOnClickListener(onClickListener);
        return this;
    }
    public RoundedDialog setCancelButton(int text,View.OnClickListener onClickListener)
    {
        cancelbutton.setText(text);
        cancelbutton.setOnClickListener(onClickListener);
        return this;
    }

    public RoundedDialog show()
    {
        appCompatDialog.show();
        return this;
    }
    public RoundedDialog dismiss()
    {
        appCompatDialog.dismiss();
        return this;
    }
    public RoundedDialog disableButton(int buttonid)
    {
        // Any code besides the two constants throws, so disableButton(2) fails with "Invalid
        // button type"; GONE also frees the button's space in the layout.
        if(buttonid==BUTTON_OK)
            okbutton.setVisibility(View.GONE);
        else if(buttonid==BUTTON_CANCEL)
            cancelbutton.setVisibility(View.GONE);
        else
            throw new RuntimeException("Invalid button type");
        return this;
    }
    public RoundedDialog setCancelable(boolean cancelable)
    {
        // With false, the back key and outside taps stop closing it, leaving dismiss as the way to
        // close it.
        appCompatDialog.setCancelable(cancelable);
        return this;
    }

    /**
     * Styled text, such as Html.fromHtml output, keeps its spans in the message.
     */
    public RoundedDialog setMessage(Spanned fromHtml) {
        msg.setText(fromHtml);
        return this;
    }
}
