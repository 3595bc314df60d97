// Stand-in for the ChocoBar library (com.pd.chocobar), which no registry serves: its builder hands
// the text, action text and duration on to a Material Snackbar shown on the activity's content
// view; the action dismisses it.
package com.pd.chocobar;

import android.app.Activity;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class ChocoBar {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Activity activity;
        private CharSequence text;
        private int textRes;
        private int actionTextRes;
        // Snackbar durations: 0 = LENGTH_LONG, -1 = LENGTH_SHORT, -2 = LENGTH_INDEFINITE.
        private int duration = Snackbar.LENGTH_LONG;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setText(int textRes) {
            this.textRes = textRes;
            this.text = null;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            this.textRes = 0;
            return this;
        }

        public Builder setActionText(int actionTextRes) {
            this.actionTextRes = actionTextRes;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Snackbar build() {
            CharSequence message = textRes != 0 ? activity.getText(textRes) : text;
            final Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, duration);
            if (actionTextRes != 0) {
                snackbar.setAction(actionTextRes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                    }
                });
            }
            return snackbar;
        }
    }
}
