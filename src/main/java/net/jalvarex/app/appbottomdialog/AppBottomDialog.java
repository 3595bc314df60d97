/*
 * Builds bottom-sheet dialogs on top of one shared shell. Builder inflates a layout with a title,
 * ok and cancel buttons, and a scroll view, and wraps it in a BottomSheetDialog. The title and
 * buttons stay hidden until a setter shows them, and the scroll view holds the one content view.
 * MessageBuilder, MenuBuilder, EditTextBuilder and GalleryView each create a Builder, place their
 * own content in it through setView, and pass title, show and dismiss calls on to it.
 * EditTextBuilder reports its EditText list through InputListener with key 1 for ok and 0 for
 * cancel. GalleryBuilder walks external storage recursively, collecting image files by extension
 * into a static list.
 */
package net.jalvarex.app.appbottomdialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds only nested types and has no state of its own.
 */
public class AppBottomDialog {

    /**
     * Shows one TextView inside a light-themed Builder, because the one-argument Builder
     * constructor sets Theme.LIGHT. Every message and colour setter writes to that TextView.
     */
    public static class MessageBuilder  {

        private Builder dialog;
        private Activity activity;

        public MessageBuilder(Activity activity) {
            this.activity = activity;

            // dialog and textView stay null until init runs, so every setter depends on this call
            // having finished in the constructor.
            init();
        }

        private void init() {
            dialog = new Builder(activity);

            // Inflated with no parent; the Builder's scroll view becomes its parent when setView
            // adds it below.
            text = activity.getLayoutInflater().inflate(R.layout.textview, null);
            textView = text.findViewById(R.id.textView);

            // getDialog returns the Builder created two lines above, so the text layout becomes
            // the dialog's single content view.
            getDialog().setView(text);
        }


        public MessageBuilder setTitle(int textId) {
            dialog.setTitle(textId);
            return this;
        }

        public MessageBuilder setTitle(String text) {
            dialog.setTitle(text);
            return this;
        }

        public MessageBuilder show() {
            dialog.show();
            return this;
        }

        public MessageBuilder dismiss() {
            dialog.dismiss();
            return this;
        }

        /**
         * Holds the inflated root; textView is the child found inside it, and only textView is
         * changed by the setters.
         */
        View text;
        private TextView textView;

        public MessageBuilder setMessage(int textId) {
            textView.setText(textId);
            return this;
        }

        public MessageBuilder setMessage(Spanned text) {
            textView.setText(text);
            return this;
        }

        public MessageBuilder setMessage(String text) {
            textView.setText(text);
            return this;
        }

        public MessageBuilder setTextColor(int color) {
            textView.setTextColor(color);
            return this;
        }

        public Builder getDialog() {
            return dialog;
        }
    }

    /**
     * Lists a Menu's items in a RecyclerView driven by MenuBuilderAdapter, placed inside a Builder
     * that uses the chosen theme.
     */
    public static class MenuBuilder {

        private Activity activity;
        Builder dialog;
        MenuBuilderAdapter adapter;
        Theme theme;
        RecyclerView recyclerView;
        OnMenuItemClickListener onMenuItemClickListener;
        Menu menu;

        public MenuBuilder(Activity activity, Menu menu, Theme theme) {
            this.activity = activity;
            this.menu = new androidx.appcompat.view.menu.MenuBuilder(activity);
            // The argument replaces the menu built on the line above, so a null argument leaves
            // menu null when init passes it to the adapter.
            this.menu = menu;
            this.theme = theme;
            init();
        }

        public MenuBuilder(Activity activity, int menuRes, Theme theme) {
            this.activity = activity;
            // An empty appcompat MenuBuilder is created first so the menu resource has something
            // to be inflated into.
            this.menu = new androidx.appcompat.view.menu.MenuBuilder(activity);
            activity.getMenuInflater().inflate(menuRes, menu);
            this.theme = theme;
            init();
        }

        public MenuBuilder(Activity activity, int menuRes) {
            this.activity = activity;
            this.menu = new androidx.appcompat.view.menu.MenuBuilder(activity);
            activity.getMenuInflater().inflate(menuRes, menu);
            this.theme = Theme.LIGHT;
            init();
        }

        public MenuBuilder(Activity activity, Menu menu) {
            this.activity = activity;
            this.menu = new androidx.appcompat.view.menu.MenuBuilder(activity);
            theme = Theme.LIGHT;
            // A null menu keeps the empty one created above, so the adapter still receives a
            // non-null menu.
            if (menu != null) {
                this.menu = menu;
            }
            init();
        }

        public Menu getMenu() {
            return menu;
        }

        public MenuBuilder setTitle(int res) {
            dialog.setTitle(res);
            return this;
        }

        public MenuBuilder setTitle(String text) {
            dialog.setTitle(text);
            return this;
        }

        private void init() {
            // theme must already be assigned, because Builder reads it in its own init to decide
            // whether to apply the dark colours.
            dialog = new Builder(activity, theme);
            recyclerView = new RecyclerView(activity);
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // No constructor sets the listener before calling init, so on every path a no-op
            // listener is installed here.
            if(onMenuItemClickListener == null) {
                onMenuItemClickListener = new OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(MenuItem item) {

                    }
                };
            }
            adapter = new MenuBuilderAdapter(menu, activity, onMenuItemClickListener, this);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(adapter);
            dialog.setView(recyclerView);
        }

        public MenuBuilder show() {
            dialog.show();
            return this;
        }

        public MenuBuilder dismiss() {
            dialog.dismiss();
            return this;
        }

        public Builder getDialog() {
            return dialog;
        }

        public MenuBuilder setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
            // Writes straight to the adapter's field, which is the one the adapter holds; the
            // builder's own onMenuItemClickListener field keeps the no-op from init.
            adapter.menuItemClickListener = onMenuItemClickListener;
            return this;
        }

        public TextView getTitle() {
            // Builder.title is private, but it is reachable here because both classes are nested
            // in AppBottomDialog. The view is GONE until setTitle is called.
            return dialog.title;
        }

        public interface OnMenuItemClickListener{
            void onMenuItemClick(MenuItem item);
        }
    }

    /**
     * Shows one row for each EditText held by an EditTexts. The ok and cancel buttons hand that
     * list to inputListener.
     */
    public static class EditTextBuilder  {

        Activity activity;
        Builder dialog;
        EditTexts editTexts;
        RecyclerView recyclerView;
        InputListener inputListener;
        EditTextsAdapter editTextsAdapter;

        public EditTextBuilder(Activity activity, EditTexts editTexts, Theme theme) {
            this.activity = activity;
            this.editTexts = editTexts;
            // The Builder is created before init, because init calls dialog.setView.
            dialog = new Builder(activity, theme);
            init();
        }


        public EditTextBuilder(Activity activity, EditTexts editTexts) {
            this.activity = activity;
            this.editTexts = editTexts;
            dialog = new Builder(activity, Theme.LIGHT);
            init();
        }

        public EditTextBuilder setTitle(int res) {
            dialog.setTitle(res);
            return this;
        }

        public EditTextBuilder setTitle(String text) {
            dialog.setTitle(text);
            return this;
        }

        public Builder getDialog() {
            return dialog;
        }

        private void init() {
            recyclerView = new RecyclerView(activity);
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The adapter keeps the list object itself, so onInput later receives the same
            // EditText objects that the rows copy their text into.
            editTextsAdapter = new EditTextsAdapter(editTexts.getList(), activity);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(editTextsAdapter);
            dialog.setView(recyclerView);
        }

        /**
         * Can be called before or after the buttons are set, because each click callback reads
         * inputListener only at the moment of the click.
         */
        public EditTextBuilder setListener(InputListener listener) {
            this.inputListener = listener;
            return this;
        }

        public EditTextBuilder show() {
            dialog.show();
            return this;
        }

        public EditTextBuilder dismiss() {
            dialog.dismiss();
            return this;
        }

        /**
         * Reports key 1. Builder then dismisses the dialog after this callback, even when no input
         * listener is set.
         */
        public EditTextBuilder setOkButton(int res) {
            dialog.setOkButton(res, new Builder.onButtonClickListener() {
                @Override
                public void onClicked() {
                    if(inputListener != null) {
                        inputListener.onInput(editTextsAdapter.data, 1);
                    }
                }
            });
            return this;
        }

        /**
         * Reports key 0. The anonymous listener passed here is never null, so Builder takes its
         * branch that runs the callback before dismissing.
         */
        public EditTextBuilder setCancelButton(int res) {
            dialog.setCancelButton(res, new Builder.onButtonClickListener() {
                @Override
                public void onClicked() {
                    if(inputListener != null) {
                        inputListener.onInput(editTextsAdapter.data, 0);
                    }
                }
            });
            return this;
        }

        /**
         * Same as the resource overload: key 1 is reported, then the dialog is dismissed.
         */
        public EditTextBuilder setOkButton(String text) {
            dialog.setOkButton(text, new Builder.onButtonClickListener() {
                @Override
                public void onClicked() {
                    if(inputListener != null) {
                        inputListener.onInput(editTextsAdapter.data, 1);
                    }
                }
            });
            return this;
        }

        /**
         * Same as the resource overload: key 0 is reported, then the dialog is dismissed.
         */
        public EditTextBuilder setCancelButton(String text) {
            dialog.setCancelButton(text, new Builder.onButtonClickListener() {
                @Override
                public void onClicked() {
                    if(inputListener != null) {
                        inputListener.onInput(editTextsAdapter.data, 0);
                    }
                }
            });
            return this;
        }

    }

    /**
     * Collects template EditTexts that are never attached to the screen. EditTextsAdapter copies
     * their hint and text into the shown rows and writes typed text back into them.
     */
    public static class EditTexts {

        private Context context;
        private ArrayList<EditText> editTexts;

        public EditTexts(Context context) {
            this.context = context;
            editTexts = new ArrayList<>();
        }

        public EditTexts add(int hintTextRes) {
            EditText editText = new EditText(context);
            editText.setHint(hintTextRes);
            editTexts.add(editText);
            return this;
        }

        /**
         * oneLine is applied to the template only; the adapter copies just the hint and text into
         * the shown view.
         */
        public EditTexts add(int hintTextRes, boolean oneLine) {
            EditText editText = new EditText(context);
            editText.setSingleLine(oneLine);
            editText.setHint(hintTextRes);
            editTexts.add(editText);
            return this;
        }

        public EditTexts add(String hintText) {
            EditText editText = new EditText(context);
            editText.setHint(hintText);
            editTexts.add(editText);
            return this;
        }

        public EditTexts add(String hintText, boolean oneLine) {
            EditText editText = new EditText(context);
            editText.setSingleLine(oneLine);
            editText.setHint(hintText);
            editTexts.add(editText);
            return this;
        }

        /**
         * Returns the field itself rather than a copy, so adding to the returned list changes this
         * EditTexts.
         */
        public ArrayList<EditText> getList() {
            return editTexts;
        }


    }

    /**
     * key is 1 when ok was pressed and 0 when cancel was pressed, as set by EditTextBuilder's
     * button setters.
     */
    public interface InputListener {

        void onInput(ArrayList<EditText> editTexts, int key);

    }

    /**
     * Shell shared by every dialog type. All of its parts start hidden, and each setter reveals
     * the part it sets.
     */
    public static class Builder {

        BottomSheetDialog dialog;
        private Activity activity;
        private TextView title;
        private Button ok;
        private Button cancel;
        private ScrollView scrollView;
        private View mainView;
        private View contentView;
        Theme theme;

        public Builder(Activity activity) {
            this.activity = activity;
            theme = Theme.LIGHT;
            init();
        }

        public Builder(Activity activity, Theme theme) {
            this.activity = activity;
            this.theme = theme;
            init();
        }

        private void init() {
            // Inflated with no parent; the dialog becomes its container through setContentView.
            mainView = activity.getLayoutInflater().inflate(R.layout.dialog_appbottomdialog_builder, null);
            dialog = new BottomSheetDialog(activity, R.style.Dialog);
            dialog.setContentView(mainView);

            title = mainView.findViewById(R.id.title);

            ok = mainView.findViewById(R.id.buttonok);

            cancel = mainView.findViewById(R.id.buttoncancel);

            scrollView = mainView.findViewById(R.id.scroll);

            // Hidden with GONE rather than INVISIBLE, so a title or button that is never set takes
            // up no space.
            ok.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
            title.setVisibility(View.GONE);

            // Only the dark theme recolours the views; the light theme keeps the layout's own
            // colours. theme must be assigned before init, as both constructors do.
            if(theme == Theme.DARK) {
                mainView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#302F2F")));
                ok.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#575757")));
                cancel.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#575757")));
                ok.setTextColor(Color.parseColor("#EEEEEE"));
                cancel.setTextColor(Color.parseColor("#EEEEEE"));
                title.setTextColor(Color.parseColor("#EEEEEE"));
            }
        }

        public Builder setView(View view) {
            // ScrollView accepts one direct child and throws IllegalStateException on a second, so
            // the old view is removed before the new one is added.
            scrollView.removeAllViews();
            contentView = view;
            scrollView.addView(contentView);
            return this;
        }

        public Builder setView(int view) {
            scrollView.removeAllViews();
            // The resource is inflated with no parent and becomes the scroll view's only child.
            contentView = activity.getLayoutInflater().inflate(view, null);
            scrollView.addView(contentView);
            return this;
        }

        public Builder setTitle(String text) {
            title.setVisibility(View.VISIBLE);
            title.setText(text);
            return this;
        }

        public Builder setTitle(int textId) {
            title.setVisibility(View.VISIBLE);
            title.setText(textId);
            return this;
        }

        /**
         * listener must be non-null: unlike setCancelButton there is no null check, so a null
         * listener throws NullPointerException on click before dismiss is reached.
         */
        public Builder setOkButton(String text, onButtonClickListener listener) {
            ok.setVisibility(View.VISIBLE);
            ok.setText(text);
            // The callback runs before dismiss, so it can still read the dialog's views.
            ok.setOnClickListener(v -> {
                listener.onClicked();
                dialog.dismiss();
            });
            return this;
        }

        public Builder setOkButton(int text, onButtonClickListener listener) {
            ok.setVisibility(View.VISIBLE);
            ok.setText(text);
            ok.setOnClickListener(v -> {
                listener.onClicked();
                dialog.dismiss();
            });
            return this;
        }

        public Builder setCancelButton(int text, onButtonClickListener listener) {
            cancel.setVisibility(View.VISIBLE);
            cancel.setText(text);
            // A null listener gives a button that only dismisses the dialog.
            if(listener != null) {
                cancel.setOnClickListener(v -> {
                    listener.onClicked();
                    dialog.dismiss();
                });
            } else {
                cancel.setOnClickListener(v -> {
                    dialog.dismiss();
                });
            }
            return this;
        }

        public Builder setCancelButton(String text, onButtonClickListener listener) {
            cancel.setVisibility(View.VISIBLE);
            cancel.setText(text);
            if(listener != null) {
                cancel.setOnClickListener(v -> {
                    listener.onClicked();
                    dialog.dismiss();
                });
            } else {
                cancel.setOnClickListener(v -> {
                    dialog.dismiss();
                });
            }

            return this;
        }

        /**
         * Callback run by the ok and cancel buttons before the dialog is dismissed.
         */
        @FunctionalInterface
        public static interface onButtonClickListener {

            void onClicked();

        }

        public boolean isDarkTheme() {
            return theme == Theme.DARK;
        }

        /**
         * Only stores the view in contentView; the scroll view keeps whatever setView last placed
         * in it.
         */
        public void setContentView(View contentView) {
            this.contentView = contentView;
        }

        public BottomSheetDialog getRootDialog() {
            return dialog;
        }

        public Builder dismiss() {
            dialog.dismiss();
            return this;
        }

        public Builder show() {
            dialog.show();
            return this;
        }
    }

    /**
     * The gallery grid is placed into the dialog when inflated; build attaches the adapter to it.
     */
    public static class GalleryView {

        /**
         * The fields are protected, so subclasses can reach the inflated view, the grid and the
         * Builder.
         */
        protected Activity activity;
        protected View view;
        protected GridView galleryView;
        protected Builder builder;
        protected String[] images;
        private GalleryViewAdapter adapter;

        public GalleryView(Activity activity) {
            this.activity = activity;
            // Uses the light theme, because the one-argument Builder constructor sets Theme.LIGHT.
            builder = new Builder(activity);
            init();
        }

        private void init() {
            view = activity.getLayoutInflater().inflate(R.layout.galleryview, null);
            galleryView = view.findViewById(R.id.gallery);
            // The grid is part of the dialog from construction on, but it stays empty until build
            // attaches an adapter.
            builder.setView(view);
        }

        /**
         * Only creates the adapter; nothing is shown until build is called. Calling setup again
         * replaces the adapter that getAdapter returns.
         */
        public GalleryView setup(String[] images) {
            this.images = images;
            adapter = new GalleryViewAdapter(images, activity);
            return this;
        }

        public GalleryView build() {
            // Calling build before setup throws this RuntimeException, because adapter is still
            // null.
            if(adapter == null) {
                throw new RuntimeException("You must setup images before calling build().");
            }
            galleryView.setAdapter(adapter);
            return this;
        }

        public GalleryView show() {
            builder.show();
            return this;
        }

        public GalleryViewAdapter getAdapter() {
            return adapter;
        }

        public GridView getGalleryView() {
            return galleryView;
        }

        public View getView() {
            return view;
        }

        public void dismiss() {
            builder.dismiss();
        }

        public GalleryView setTitle(int res) {
            builder.setTitle(res);
            return this;
        }

        public GalleryView setTitle(String text) {
            builder.setTitle(text);
            return this;
        }



    }

    /**
     * Any value other than DARK falls through to the layout's light defaults in Builder.init.
     */
    public static enum Theme {
        LIGHT, DARK
    }

    /**
     * Gathers image files from storage; the results live in a static list shared by every caller.
     */
    public static class GalleryBuilder {

        public static enum Builders {

            ALL_IMAGES_FROM_LOCAL_STORAGE;

        }

        /**
         * The list that allImages appends to; getAllImages starts a new one for each scan.
         */
        private static ArrayList<File> images = new ArrayList<>();

        /**
         * Scans from the external storage directory into a new list and returns it.
         */
        public static ArrayList<File> getAllImages() {
            // A new list is made for each scan so results from earlier calls do not pile up. A
            // direct call to allImages still appends to the list from the last scan.
            images = new ArrayList<>();
            // The scan starts at the path that FileUtil.getExternalStorageDir returns.
            allImages(FileUtil.getExternalStorageDir());
            return images;
        }

        // Recursively collects image files found under the given directory.
        public static void allImages(String dir) {
            ArrayList<String> files = new ArrayList<>();
            // The loop treats each entry that listDir leaves in files as a path, recursing into
            // directories.
            FileUtil.listDir(dir, files);

            for (String path : files) {
                if(FileUtil.isDirectory(path)) {
                    allImages(path);
                } else {
                    // endsWith is case-sensitive, so "a.jpeg" is kept while "photo.JPG" is
                    // skipped.
                    if(path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".gif")) {
                        images.add(new File(path));
                    }
                }
            }
        }

    }
}
