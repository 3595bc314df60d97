/*
 * Shows a bottom sheet with a title, a message and up to two buttons, set through a chained
 * Builder. The constructor creates the sheet with the SheetDialog style and inflates the
 * bottomdialog layout at once, so every setter writes straight into live views. show and dismiss
 * act on that single sheet, and setters work before or after show.
 */
package com.bralelio.code.two.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.bralelio.code.two.R;

public class BottomDialog
{
    public static class Builder
    {
        private BottomSheetDialog dialog;
        /**
         * Protected so subclasses of Builder can find more views in the inflated layout.
         */
        protected View view;

        private Button ok,cancel;
        private TextView title,subtitle;
        private Activity activity;

        public Builder(Activity activity)
        {
            this.activity = activity;
            dialog = new BottomSheetDialog(activity,R.style.SheetDialog);
            // Has to run in the constructor, because every setter dereferences the view fields it
            // fills.
            intitilize();
        }
        private void intitilize()
        {
            // Inflated with no parent, then attached as the sheet's whole content.
            view = activity.getLayoutInflater().inflate(R.layout.bottomdialog,null);
            dialog.setContentView(view);

            ok = view.findViewById(R.id.buttonok);
            cancel = view.findViewById(R.id.buttoncancel);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
        }
        public Builder setTitle(String text)
        {
            title.setText(text);
            return this;
        }
        public Builder setTitle(int res)
        {
            title.setText(res);
            return this;
        }
        public Builder setMessage(String text)
        {
            subtitle.setText(text);
            return this;
        }
        public Builder setMessage(int res)
        {
            subtitle.setText(res);
            return this;
        }
        public Builder addOkButton(int res,View.OnClickListener onClickListener)
        {
            // Each add method forces its button visible and replaces its text and listener, so a
            // second call overrides the first rather than adding a handler.
            ok.setVisibility(View.VISIBLE);
            ok.setText(res);
            // A click does not close the sheet; the passed listener has to call dismiss if it
            // should.
            ok.setOnClickListener(onClickListener);
            return this;
        }
        public Builder addOkButton(String text,View.OnClickListener onClickListener)
        {
            ok.setVisibility(View.VISIBLE);
            ok.setText(text);
            ok.setOnClickListener(onClickListener);
            return this;
        }
        public Builder addCancelButton(int res,View.OnClickListener onClickListener)
        {
            // Text is set before visibility here, the reverse of the ok methods, with the same
            // result.
            cancel.setText(res);
            cancel.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(onClickListener);
            return this;
        }
        public Builder addCancelButton(String text,View.OnClickListener onClickListener)
        {
            cancel.setText(text);
            cancel.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(onClickListener);
            return this;
        }
        public Builder show()
        {
            dialog.show();
            return this;
        }
        public Builder dismiss()
        {
            dialog.dismiss();
            return this;
        }
    }
}
