package com.bralelio.code.two.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Static helpers that load remote images into views with Glide.
 */
public class ImagesUtil {

    /**
     * Loads the image at url into target with Glide, showing placeholder while it loads and when
     * it fails.
     */
    public static void fromUrl(String url, ImageView target, Drawable placeholder) {
        // Any exception thrown while building or starting the load is printed and not rethrown. A
        // null target is one such case.
        try {
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(placeholder)
                    .error(placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

            // Glide is bound to the view's context, so the load follows that context's lifecycle.
            Glide.with(target.getContext())
                    .load(url)
                    .apply(requestOptions)
                    .into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
