/*
 * Wraps an AppCompatDialog around an inflated layout holding a ProgressBar, with a white rounded
 * background and a spinner drawable chosen by a style code. Both constructors store the activity
 * and style before building the dialog, because initilize reads both. Setters return this so calls
 * can be chained.
 */
package com.brilevel.loadingdialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatDialog;

public class LoadingDialog {

    /**
     * Style codes read by initilize; any other value, STYLE_DEFAULT included, keeps the layout's
     * own progress drawable.
     */
    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_BALLSPIN = 1;
    public static final int STYLE_GRADIENTLOADING = 2;
    public static final int STYLE_LOADING3 = 3;

    private int dialogStyle;

    private AppCompatDialog dialog;

    private View view;

    private ProgressBar progressBar;

    private Activity activity;

    public LoadingDialog(Activity activity, int dialogStyle){
        this.activity = activity;
        this.dialogStyle = dialogStyle;
        initilize();
    }

    public LoadingDialog(Activity activity) {
        this.activity = activity;
        this.dialogStyle = STYLE_DEFAULT;
        initilize();
    }

    /**
     * Builds a new dialog and view on each call and resets cancelability to false, so a rebuild
     * discards earlier customisation.
     */
    private void initilize(){
        dialog = new AppCompatDialog(activity);
        view = activity.getLayoutInflater().inflate(R.layout.dialog_layout, null);
        progressBar = view.findViewById(R.id.progressBar);

        dialog.setContentView(view);
        // White shape with corners rounded by 40 pixels replaces the window background.
        dialog.getWindow().setBackgroundDrawable(new GradientDrawable(){
            {
                setColor(Color.WHITE);
                setCornerRadius(40);
            }
        });

        setCancelable(false);

        switch (this.dialogStyle){
            case STYLE_BALLSPIN:
                progressBar.setIndeterminateDrawable(activity.getDrawable(R.drawable.drawable2));
                // Only this style sets indeterminate mode explicitly; the others keep the layout's
                // setting.
                progressBar.setIndeterminate(true);
                break;
            case STYLE_GRADIENTLOADING:
                progressBar.setIndeterminateDrawable(activity.getDrawable(R.drawable.gradientloading));
                break;
            case STYLE_LOADING3:
                progressBar.setIndeterminateDrawable(activity.getDrawable(R.drawable.blue_progress));
                break;
        }
    }



    public LoadingDialog show(){
        if(dialog != null){
            dialog.show();
        }

        return this;
    }

    public LoadingDialog dismiss(){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        return this;
    }

    /**
     * Rebuilds everything through initilize, so any setBackgroundDrawable or setCancelable call
     * must come after this one.
     */
    public LoadingDialog setStyle(int style){
        this.dialogStyle = style;
        initilize();
        return this;
    }

    public LoadingDialog setBackgroundDrawable(GradientDrawable backgroundDrawable){
        dialog.getWindow().setBackgroundDrawable(backgroundDrawable);
        return this;
    }

    public LoadingDialog setCancelable(boolean value){
        dialog.setCancelable(value);
        return this;
    }

    public boolean isShowing(){
        return dialog.isShowing();
    }

}
