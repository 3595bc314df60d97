/*
 * Wraps Glide image loading in static helpers. Each helper builds a RequestOptions set and starts
 * a load into an ImageView, and some of them report the outcome through GlideInterface. The commit
 * overloads all lead to commite, except the logo=false path, which goes to
 * commiteWithoutPlaceholder. commitWithCircleCrop repeats commite's listener setup with
 * circle-crop options. Both listener-using methods store the callback, or a no-op listener when
 * given null, in the static glideInterface field and then copy it into a local final. Because of
 * that copy, each request's Glide callbacks reach the listener passed to that call, even if a
 * later call replaces the field.
 */
package com.bralelio.code.two.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bralelio.code.two.R;
import com.bralelio.code.two.utils.FileUtil;

import java.io.File;

import jp.wasabeef.blurry.Blurry;

public class GlideManager {
    /**
     * Holds the listener of the most recent commite or commitWithCircleCrop call. Each call
     * overwrites it and reads it back at once into a local, so no request depends on its later
     * value.
     */
    private static GlideInterface glideInterface;

    /**
     * Passes a null listener, so commite installs a no-op one and the caller gets no load outcome.
     */
    public static void commit(ImageView imageView, String url, Context context){
        commite(imageView, url, context, null);
    }

    /**
     * Turns the path into a file Uri and loads it center-cropped, showing the error drawable if
     * the load fails. skipMemoryCache means the result is neither read from nor written to Glide's
     * in-memory cache.
     */
    public static void commitFromPath(final ImageView imageView, final String path, Context context){
        try{
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .error(R.drawable.sketchcode_ic)
                    .skipMemoryCache(true);
            Glide.with(context)
                    .load(Uri.fromFile(new File(path)))
                    .apply(requestOptions)
                    .into(imageView);
        }catch (Exception e){

        }
    }

    /**
     * Deletes Glide's on-disk photo cache directory through FileUtil. Images already held in
     * memory are not affected.
     */
    public static void clearCache(Context context){
        FileUtil.deleteFile(Glide.getPhotoCacheDir(context).getPath());
    }

    /**
     * Keeps the placeholder visible until the image arrives, with no animation, and encodes
     * disk-cached transformed images as JPEG. lock() freezes the options so they cannot be changed
     * afterwards. Unlike the other loaders there is no try here, so exceptions from Uri.parse or
     * Glide.with reach the caller.
     */
    public static void optionalCommit(final ImageView imageView, String url, Context context){
        Glide.with(context)
                .load(Uri.parse(url))
                .apply(new RequestOptions()
                        .encodeFormat(Bitmap.CompressFormat.JPEG)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.sketchcode)
                        .dontAnimate()
                        .lock())
                .into(imageView);
    }

    public static void commit(ImageView imageView, String url, Context context, GlideInterface glideInterface){
        commite(imageView, url, context, glideInterface);
    }

    /**
     * logo true gives the placeholder and error-drawable load with listener callbacks. logo false
     * gives a bare load in which glideInterface is ignored and never called.
     */
    public static void commit(ImageView imageView, String url, Context context, GlideInterface glideInterface, boolean logo){
        if(logo){
            commite(imageView, url, context, glideInterface);
        }
        else{
            commiteWithoutPlaceholder(imageView, url, context);
        }
    }
    
    /**
     * Decodes the url into a Bitmap delivered to a custom target rather than straight into the
     * view, then lets Blurry draw a blurred copy into imageView. Both RequestListener methods
     * return false, which leaves Glide's normal handling in place, so the listener has no effect
     * on the result. No placeholder or error drawable is set, so on failure the view keeps its
     * previous content.
     */
    public static void commitWithBlur(final ImageView imageView, final String url, Context context){
        try{
            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    try{
                        // Blurring has its own try so that an exception from Blurry is printed
                        // instead of escaping Glide's callback.
                        Blurry.with(context).from(resource).into(imageView);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads with automatic disk caching and no placeholder or error drawable. The override size is
     * read from the view when the request is built, so it reflects the layout at call time.
     */
    private static void commiteWithoutPlaceholder(ImageView imageView, String url, Context context){
        try {
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

            Glide.with(context)
                    .load(url)
                    .apply(requestOptions)
                    .override(imageView.getWidth(), imageView.getHeight())
                    .into(imageView);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Shared loader behind the commit overloads. It returns true once the request has been handed
     * to Glide. If building or starting the request throws, it calls onError synchronously and
     * returns false. A true result therefore says nothing about whether the image later loads;
     * that arrives through onLoaded or onError.
     */
    private static boolean commite(final ImageView imageView, String url, Context context, GlideInterface glideInterface){
        if (glideInterface != null) {
            GlideManager.glideInterface = glideInterface;
        }
        else{
            GlideManager.glideInterface = new GlideInterface() {
                @Override
                public void onError() {

                }

                @Override
                public void onLoaded() {

                }
            };
        }
        final GlideInterface listener = GlideManager.glideInterface;
        try {
            // Placeholder and error use the same drawable, so the view shows it while loading and
            // keeps it on failure. Transformed bitmaps written to the disk cache are JPEG at
            // quality 90.
            RequestOptions requestOptions = new RequestOptions()
                    .error(R.drawable.sketchcode)
                    .placeholder(R.drawable.sketchcode)
                    .encodeFormat(Bitmap.CompressFormat.JPEG)
                    .encodeQuality(90)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

            Glide.with(context)
                    .load(url)
                    .apply(requestOptions)
                    .override(imageView.getWidth(), imageView.getHeight())
                    .listener(new RequestListener<Drawable>() {
                        // Each callback returns false, so after the listener runs Glide still puts
                        // the error drawable or the loaded image into the view.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            listener.onError();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            listener.onLoaded();
                            return false;
                        }
                    })
                    .into(imageView);
            return true;
        }catch (Exception e){
            listener.onError();
            return false;
        }

    }

    /**
     * Uses the same listener handling and return contract as commite, but asks for a circular crop
     * with no placeholder and the error drawable on failure. encodeQuality 50 applies when a
     * transformed bitmap is encoded for caching. No override is set, so Glide takes the size from
     * the view itself.
     */
    public static boolean commitWithCircleCrop(ImageView imageView, String url, Context context, GlideInterface glideInterface){
        if (glideInterface != null) {
            GlideManager.glideInterface = glideInterface;
        }
        else{
            GlideManager.glideInterface = new GlideInterface() {
                @Override
                public void onError() {

                }

                @Override
                public void onLoaded() {

                }
            };
        }
        final GlideInterface listener = GlideManager.glideInterface;
        try {
            RequestOptions requestOptions = new RequestOptions()
                    .encodeQuality(50)
                    .error(R.drawable.sketchcode)
                    .centerInside()
                    .circleCrop();

            Glide.with(context)
                    .load(url)
                    .apply(requestOptions)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            listener.onError();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            listener.onLoaded();
                            return false;
                        }
                    })
                    .into(imageView);
            return true;
        }catch (Exception e){
            listener.onError();
            return false;
        }

    }

    /**
     * Callbacks from commite and commitWithCircleCrop: onLoaded runs when Glide has the resource
     * ready, and onError runs when the load fails or the request could not be started.
     */
    public interface GlideInterface{
        void onLoaded();
        void onError();
    }
}
