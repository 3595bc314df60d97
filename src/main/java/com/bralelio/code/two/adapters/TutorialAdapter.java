/*
 * Renders a tutorial as a vertical list of typed blocks, each a map with a type and a value:
 * titles, HTML-formatted text, images, moreblock entries and embedded web pages, with unknown
 * types shown as text. Every row uses the same item layout, which holds all five kinds of view,
 * and binding shows the one that matches the type and hides the others. The constructor collects
 * image URLs in order, so tapping any image opens PhotoViewerActivity over all of the tutorial's
 * images at that image's index. A moreblock row's button hands its value to MoreblocksManager.
 */
package com.bralelio.code.two.adapters;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralelio.code.two.R;
import com.bralelio.code.two.activities.PhotoViewerActivity;
import com.bralelio.code.two.managers.GlideManager;
import com.bralelio.code.two.managers.MoreblocksManager;
import com.bralelio.code.two.managers.TutorialManager;

import java.util.ArrayList;
import java.util.HashMap;

public class TutorialAdapter extends RecyclerView.Adapter<TutorialAdapter.ViewHolder> {
    LayoutInflater inflater;
    ArrayList<HashMap<String, Object>> data;
    Activity activity;
    /**
     * Holds the image URLs of the IMAGE blocks, in the order they appear in data. It is built once
     * in the constructor, so blocks added to data later are not in it.
     */
    ArrayList<String> images = new ArrayList<>();

    public TutorialAdapter(ArrayList<HashMap<String, Object>> data, Activity activity) {
        inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.data = data;
        // Every item needs a non-null type, since toString is called on it; items that are not
        // images are skipped here.
        for ( HashMap<String,Object> item : data){
            if (item.get("type").toString().equals(TutorialManager.Types.IMAGE)){
                images.add(item.get("value").toString());
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_tutorialview, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Each branch sets the visibility of all five views, because a recycled holder may still
        // show the views of a different block type.
        if (data.get(position).get("type").toString().equals(TutorialManager.Types.TITLE)) {
            holder.title.setVisibility(View.VISIBLE);
            holder.text.setVisibility(View.GONE);
            holder.webView.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.addmoreblock.setVisibility(View.GONE);
            holder.title.setText(data.get(position).get("value").toString());
        } else if (data.get(position).get("type").toString().equals(TutorialManager.Types.TEXT)) {
            holder.text.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.webView.setVisibility(View.GONE);
            holder.addmoreblock.setVisibility(View.GONE);
            // Newlines become <br> because Html.fromHtml treats a plain newline as whitespace; for
            // example, "Step 1\nStep 2" then renders on two lines.
            holder.text.setText(Html.fromHtml(data.get(position).get("value").toString().replaceAll("\n", "<br>")));
        } else if (data.get(position).get("type").toString().equals(TutorialManager.Types.IMAGE)) {
            holder.text.setVisibility(View.GONE);
            holder.title.setVisibility(View.GONE);
            holder.webView.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            holder.addmoreblock.setVisibility(View.GONE);
            GlideManager.commit(holder.image, data.get(position).get("value").toString(), activity, null);

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent();
                    i.setClass(activity, PhotoViewerActivity.class);
                    // indexOf finds the first equal URL, so if the same image appears twice, both
                    // copies open the viewer at the first one.
                    i.putExtra("pos", images.indexOf(data.get(position).get("value").toString()));
                    i.putExtra("list", images);
                    activity.startActivity(i);
                }
            });
        }else if (data.get(position).get("type").toString().equals(TutorialManager.Types.MOREBLOCK)) {
            holder.text.setVisibility(View.GONE);
            holder.title.setVisibility(View.GONE);
            holder.webView.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.addmoreblock.setVisibility(View.VISIBLE);
            holder.addmoreblock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A new manager is built for each tap; it adds the block's value, and a short
                    // toast confirms it.
                    MoreblocksManager mm = new MoreblocksManager(activity);
                    mm.add(data.get(position).get("value").toString());
                    Toast.makeText(activity, R.string.addedtosw, Toast.LENGTH_SHORT).show();
                }
            });
        }  else if (data.get(position).get("type").toString().equals(TutorialManager.Types.WEBVIEW)) {
            holder.text.setVisibility(View.GONE);
            holder.title.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.addmoreblock.setVisibility(View.GONE);
            holder.webView.setVisibility(View.VISIBLE);
            holder.webView.loadUrl(data.get(position).get("value").toString());
            // The height is optional and in dp (the editor asks for dp); a value such as "150dp"
            // becomes 150 once "dp" is stripped, and that is turned into pixels.
            if (data.get(position).get("height") != null) {
                if (!data.get(position).get("height").toString().isEmpty()){
                    // applyDimension multiplies by the screen density; for example, 150 on a
                    // screen with density 2.0 gives a height of 300 pixels. Text that is not a
                    // whole number after stripping makes Integer.valueOf throw
                    // NumberFormatException.
                    holder.webView.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            Integer.valueOf(data.get(position).get("height").toString().replaceAll("dp","").trim()), activity.getResources().getDisplayMetrics());
                }
            }
        }else {
            // Any type not matched above falls back to the text rendering, including the
            // newline-to-<br> conversion.
            holder.text.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.webView.setVisibility(View.GONE);
            holder.addmoreblock.setVisibility(View.GONE);
            holder.text.setText(Html.fromHtml(data.get(position).get("value").toString().replaceAll("\n", "<br>")));
        }


    }


    @Override
    public int getItemCount() {
        return data.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView text;
        ImageView image;
        Button addmoreblock;
        WebView webView;

        /**
         * All five views come from one layout, so each holder can display any block type.
         */
        ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            text = v.findViewById(R.id.text);
            image = v.findViewById(R.id.image);
            addmoreblock = v.findViewById(R.id.addmoreblock);
            webView = v.findViewById(R.id.webview);
        }
    }

}
