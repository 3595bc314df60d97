/*
 * Supplies a grid with one image view per local file path. Each cell loads its file through Glide,
 * and recycled cells are reused.
 */
package net.jalvarex.app.appbottomdialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Square thumbnails of local image files for the gallery grid.
 */
public class GalleryViewAdapter extends BaseAdapter {

    /**
     * Cell positions map directly onto this array of file paths, which also serves as each
     * position's id.
     */
    String[] images;
    Activity activity;

    public GalleryViewAdapter(String[] images, Activity activity) {
        this.images = images;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object getItem(int position) {
        return images[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(activity);
            // The cell height is fixed at 240 pixels, and the width fills the grid column.
            // CENTER_CROP fills that box, trimming any overflow.
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 240));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // This runs for new and recycled views alike. Glide drops any earlier load still pending
        // for the same view, so a scrolled cell does not end up showing an older image.
        Glide.with(activity).load(new File(images[position])).into(imageView);
        return imageView;
    }
}
