/*
 * Shows comments in a RecyclerView, each as text or an image according to its numeric type. The
 * author's name, avatar and verification badge come from a profile fetched asynchronously through
 * UsersProfilesManager. Tapping the name opens that user's profile. A long press offers delete and
 * copy, but only to moderators or the comment's author as reported by Account. Deletion goes
 * through CommentsManager and, on success, removes the comment from the caller's own list.
 */
package com.bralelio.code.two.adapters;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bralelio.code.two.R;
import com.bralelio.code.two.activities.ProfileActivity;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.Account;
import com.bralelio.code.two.managers.CommentsManager;
import com.bralelio.code.two.managers.GlideManager;
import com.bralelio.code.two.managers.JsonManager;
import com.bralelio.code.two.managers.UsersProfilesManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 *
 * Adapter for comments
 *
 */

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder>{

    LayoutInflater inflater;

    Activity activity;

    ArrayList<HashMap<String, Object>> data;

    UsersProfilesManager usersProfilesManager;

    Account account;
    
    CommentsManager commentsManager;

    public CommentsAdapter(ArrayList<HashMap<String, Object>> data, Activity activity)
    {
        this.inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.data = data;

        // One manager of each kind is created per adapter and shared by all rows.
        usersProfilesManager = new UsersProfilesManager(activity);
        account = new Account(activity);
        commentsManager = new CommentsManager(activity);
    } 

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int id) {
        View main = inflater.inflate(R.layout.item_comment, parent, false);
        return new ViewHolder(main);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The default name, icon and hidden badge are set first, so a recycled holder doesn't show
        // the previous row's author while the profile request is pending.
        holder.name.setText("Sketchcode User");

        holder.icon.setImageDrawable(activity.getDrawable(R.drawable.sketchcode_ic));
        holder.vericon.setVisibility(View.GONE);

        // The type string is parsed to an int. A text type shows value in msg and hides the image;
        // an image type hides msg and loads value into the image through GlideManager.
        if(Integer.valueOf(data.get(position).get("type").toString()) == CommentsManager.TYPE_TEXT){
            holder.image.setVisibility(View.GONE);
            holder.msg.setVisibility(View.VISIBLE);
            holder.msg.setText(data.get(position).get("value").toString());

        }else if(Integer.valueOf(data.get(position).get("type").toString()) == CommentsManager.TYPE_IMAGE){
            holder.msg.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            GlideManager.commit(holder.image, data.get(position).get("value").toString(), activity, null);
        }

        // The profile loads asynchronously, so by the time onLoaded runs the holder may already be
        // bound to another row; the tag tells whose row it shows now.
        final String user = data.get(position).get("user").toString();
        holder.itemView.setTag(user);
        usersProfilesManager.getUserData(user, new Interfaces.LoadListener(){

                @Override
                public void onLoaded(String result) {
                    if (!user.equals(holder.itemView.getTag())) return;
                    HashMap<String, Object> map = JsonManager.toHashMap(result);
                    // The profile result is parsed into a map that must hold username,
                    // verification and avatar, since each is read with toString.
                    holder.name.setText(map.get("username").toString());
                    
                    // A verification of 1 shows the badge and any other number hides it; a
                    // non-numeric value makes parseInt throw.
                    if(Integer.parseInt(map.get("verification").toString()) == 1){
                        holder.vericon.setVisibility(View.VISIBLE);
                    }else {
                        holder.vericon.setVisibility(View.GONE);
                    }

                    GlideManager.commit(holder.icon, map.get("avatar").toString(), activity, null);
                } 

                @Override
                public void onError(String error) {
                    if (!user.equals(holder.itemView.getTag())) return;
                    // On a failed lookup only the name is reset; the icon and badge keep the
                    // defaults set at bind.
                    holder.name.setText("Sketchcode User");
                }
            });
        
        holder.name.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent i = new Intent();
                // The uid is read from the list by the captured position when tapped, not taken
                // from the user value captured above.
                i.putExtra("uid", data.get(position).get("user").toString());
                i.setClass(activity, ProfileActivity.class);
                activity.startActivity(i);
            }
        });
        
        // The comment this row shows; the menu acts on it even if the list has changed since.
        final HashMap<String, Object> comment = data.get(position);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v){
                // The menu appears only for moderators or when the signed-in uid equals the
                // comment's user; for anyone else a long press shows nothing.
                if(account.isModerator() || account.getUid().equals(comment.get("user").toString())){
                    PopupMenu menu = new PopupMenu(activity, holder.itemView);
                    menu.getMenu().add(R.string.delete).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

                            @Override
                            public boolean onMenuItemClick(MenuItem p1)
                            {
                                commentsManager.deleteComment(comment.get("id").toString(),
                                    new Interfaces.DeleteInterface(){
                                        @Override
                                        public void onDeleted(){
                                            // The comment itself is removed after the server
                                            // confirms deletion, as other deletes may have moved
                                            // its index; a delete error leaves the list unchanged.
                                            data.remove(comment);
                                            notifyDataSetChanged();
                                        }
                                        
                                        @Override 
                                        public void onError(String error){}
                                    });
                                return false;
                            }
                        });
                    
                     menu.getMenu().add(R.string.copy).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

                            @Override
                            public boolean onMenuItemClick(MenuItem p1)
                            {
                                // The clipboard is reached through the static context in
                                // ContextContainer. The copied text is the comment's value, which
                                // for image comments is the same string that was handed to
                                // GlideManager.
                                ClipboardManager cmgr = (ClipboardManager)ContextContainer.context.getSystemService(ContextContainer.context.CLIPBOARD_SERVICE);
                                
                                cmgr.setPrimaryClip(ClipData.newPlainText("sketchcode", comment.get("value").toString()));
                                
                                Toast.makeText(ContextContainer.context, R.string.copied, Toast.LENGTH_SHORT).show();
                                
                                return false;
                            }
                        });
                    
                    menu.show();
                }
                
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds one row's views, looked up once per inflated item_comment layout so binding needs no
     * repeated searches.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView name; 
        ImageView icon;
        TextView msg;
        ImageView image;
        ImageView vericon;

        ViewHolder(View main) {
            super(main);
            name = main.findViewById(R.id.name);
            icon = main.findViewById(R.id.icon);
            msg = main.findViewById(R.id.msg);
            image = main.findViewById(R.id.image);
            vericon = main.findViewById(R.id.vericon);
        }
    }
}
