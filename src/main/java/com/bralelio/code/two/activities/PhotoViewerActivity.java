/*
 * Shows a swipeable full-screen gallery of photos. The launching intent supplies a list of image
 * strings under "list" and a start index under "pos". initLogic reads both and hands the list to
 * the inner adapter through ThreadLoader. Once the adapter exists, it is attached to the
 * ViewPager2 and the pager jumps to the start index. Each page inflates layout_photo, and
 * GlideManager loads that page's string into its ImageView.
 */
package com.bralelio.code.two.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bralelio.code.two.R;
import com.bralelio.code.two.managers.GlideManager;
import com.bralelio.code.two.utils.ThreadLoader;

import java.util.ArrayList;

public class PhotoViewerActivity extends AppCompatActivity {
/*                  VIEWS                       */
    ViewPager2 viewPager2;


    int current = 0;

    ArrayList<String> photos;

    PhotosAdapter photosAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Photoview theme is set before super.onCreate and setContentView so that it applies
        // to the window and to the layout inflated from it.
        setTheme(R.style.Photoview);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        findViews();
        initLogic();

    }
    void findViews() {
        viewPager2 = findViewById(R.id.viewpager2);
    }

    void initLogic() {
        current = getIntent().getIntExtra("pos",0);
        photos = getIntent().getStringArrayListExtra("list");
      // The second Runnable reads photosAdapter, which only the first one assigns, so attaching
      // the pager relies on ThreadLoader running them in that order.
      new ThreadLoader(new Runnable() {
          @Override
          public void run() {
            photosAdapter = new PhotosAdapter(photos,PhotoViewerActivity.this);
          }
      },new Runnable() {
          @Override
          public void run() {
              viewPager2.setAdapter(photosAdapter);
              // Passing false skips the smooth-scroll animation, so the pager opens directly on
              // the photo at the requested index instead of sliding past the earlier pages.
              viewPager2.setCurrentItem(current,false);
          }
      });
    }
    class PhotosAdapter extends  RecyclerView.Adapter<PhotosAdapter.ViewHolder> {
        ArrayList<String> data;
        LayoutInflater inflater;
        Activity activity;


        public PhotosAdapter(ArrayList<String> data,Activity activity) {
            this.inflater = activity.getLayoutInflater();
            this.activity = activity;
            this.data = data;
        }

        @NonNull
        @Override
        public PhotosAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.layout_photo,parent,false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PhotosAdapter.ViewHolder holder, int position) {
            GlideManager.commit(holder.photo,data.get(position),activity,null,false);
        }

        @Override
        public int getItemCount() {
            // The page count is the size of the intent's list, so an empty list gives a pager with
            // no pages.
            return data.size();
        }
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView photo;
            ViewHolder(View itemView) {
                super(itemView);
                photo = itemView.findViewById(R.id.photo);
            }
        }
    }
}
