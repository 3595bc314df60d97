package net.jalvarex.app.appbottomdialog;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Shows one inflated edit field per entry in the shared list; the list is the one passed in, so
 * changes here are visible to EditTextBuilder through adapter.data.
 */
public class EditTextsAdapter extends RecyclerView.Adapter<EditTextsAdapter.ViewHolder> {

    ArrayList<EditText> data;
    LayoutInflater inflater;
    Activity activity;

    public EditTextsAdapter(ArrayList<EditText> data, Activity activity) {
        inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.data = data;
    }

    @Override
    public EditTextsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.edittext, parent, false);


        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EditTextsAdapter.ViewHolder holder, final int position) {
        // Copies hint and text from the template EditText into the inflated view; the templates
        // themselves are never shown.
        holder.editText.setHint(data.get(position).getHint());
        holder.editText.setText(data.get(position).getText());
        // A new watcher is added on every bind and none is removed, so a recycled holder keeps the
        // watchers from earlier positions and a keystroke triggers all of them.
        holder.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(
                    CharSequence s, int start, int before,
                    int count) {
                // Stores the holder's live view at this position, replacing the EditText built by
                // EditTexts; after the first keystroke the input listener reads text from the
                // displayed views. The position is captured at bind time.
                data.set(position, holder.editText);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Swaps the rounded background drawable to mark which field has focus.
        holder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    holder.editText.setBackground(activity.getDrawable(R.drawable.roundededittextselected));
                } else {
                    holder.editText.setBackground(activity.getDrawable(R.drawable.roundededittext));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        EditText editText;


        ViewHolder(View view) {
            super(view);
            editText = (EditText) view.findViewById(R.id.edittext);
        }
    }
}
