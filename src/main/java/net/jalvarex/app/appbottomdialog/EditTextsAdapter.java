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
        // The watcher of the holder's earlier position is removed first, so neither this setText
        // nor later keystrokes reach an entry the holder no longer shows.
        holder.editText.removeTextChangedListener(holder.watcher);
        holder.editText.setHint(data.get(position).getHint());
        holder.editText.setText(data.get(position).getText());
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(
                    CharSequence s, int start, int before,
                    int count) {
                // Copies the typed text into the EditText built by EditTexts, which the input
                // listener reads; the shown view is reused for other rows when recycled.
                data.get(position).setText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        holder.editText.addTextChangedListener(holder.watcher);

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
        TextWatcher watcher;

        ViewHolder(View view) {
            super(view);
            editText = view.findViewById(R.id.edittext);
        }
    }
}
