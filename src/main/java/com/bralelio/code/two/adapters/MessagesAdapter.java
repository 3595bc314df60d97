/*
 * Binds chat messages to a RecyclerView and keeps them current by polling. The constructor
 * collects the chat's image URLs into photos and starts update. update asks the server for the
 * message count; when it differs from the shown count, it loads the full chat, replaces data and
 * photos together and checks again. When the counts match it waits 5000 ms, and request errors go
 * through retryLater. onBindViewHolder styles each row as the user's own message or someone
 * else's, and image rows open a viewer over photos.
 */
package com.bralelio.code.two.adapters;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralelio.code.two.R;
import com.bralelio.code.two.activities.MessangerActivity;
import com.bralelio.code.two.activities.PhotoViewerActivity;
import com.bralelio.code.two.activities.ProfileActivity;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.Account;
import com.bralelio.code.two.managers.GlideManager;
import com.bralelio.code.two.managers.JsonManager;
import com.bralelio.code.two.managers.SketchcodeMessengerManager;
import com.bralelio.code.two.utils.ThreadLoader;
import com.bralelio.code.two.utils.Retry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {

    ArrayList<HashMap<String, Object>> data;
    MessangerActivity activity;
    LayoutInflater inflater;
    /**
     * Identifies the chat for the count and load requests in update.
     */
    String uid;

    SketchcodeMessengerManager sketchcodeMessengerManager;
    Account account;

    public MessagesAdapter(ArrayList<HashMap<String, Object>> data, String uid, MessangerActivity activity) {
        inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.data = data;
        this.uid = uid;
        sketchcodeMessengerManager = new SketchcodeMessengerManager(activity);
        account = new Account(activity);

        // Runs before update so image taps work on the first bind; it replaces the field
        // initializer's empty list.
        photos = imagesOf(data);

        update();


    }

    /**
     * Filled in the constructor and again on each reload, so later images are in it too.
     */
    ArrayList<String> photos = new ArrayList<>();

    /** The image message values of a chat, in list order. */
    static ArrayList<String> imagesOf(ArrayList<HashMap<String, Object>> chat) {
        // A type that is not an integer throws NumberFormatException, and a missing type or value
        // throws too. For example, a chat whose second and fourth messages are images yields those
        // two values, second first.
        ArrayList<String> images = new ArrayList<>();
        for (HashMap<String, Object> item : chat) {
            if (Integer.parseInt(item.get("type").toString()) == SketchcodeMessengerManager.TYPE_IMAGE)
                images.add(item.get("value").toString());
        }
        return images;
    }

    public void update() {
        // If the screen is paused when this runs, nothing is requested and nothing is rescheduled,
        // so the polling loop ends until update is called again.
        if (!activity.pause)
            sketchcodeMessengerManager.getCountMessages(uid, new Interfaces.LoadListener() {
                @Override
                public void onLoaded(String count) {
                    System.out.println("Updated");
                    try {
                        // Only a count change triggers a full reload: "12" against 10 shown rows
                        // reloads, while "10" waits 5000 ms. A count that is not an integer throws
                        // into the catch below, which logs it and schedules nothing further.
                        if (Integer.parseInt(count) != getItemCount() && !activity.pause) {
                            // When the screen is destroyed, neither a request nor a timer is made,
                            // which ends the loop.
                            if (!activity.isDestroyed())
                                sketchcodeMessengerManager.loadChat(uid, new Interfaces.onArrayLoadedListener() {
                                    @Override
                                    public void onSuccess(ArrayList<HashMap<String, Object>> arrayList) {
                                        // The new list's images are collected on a worker; the list
                                        // and images are replaced on the main thread right before
                                        // the views are told to rebind.
                                        final ArrayList<String> images = new ArrayList<>();
                                        new ThreadLoader(new Runnable() {
                                            @Override
                                            public void run() {
                                                images.addAll(imagesOf(arrayList));
                                            }
                                        }, new Runnable() {
                                            @Override
                                            public void run() {
                                                data = arrayList;
                                                photos = images;
                                                notifyDataSetChanged();
                                                // Checks again at once after a swap, since more
                                                // messages may have arrived during the load.
                                                update();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(String error) {
                                        // A failed load is retried after 3000 ms while the screen lives.
                                        retryLater();
                                    }
                                });
                        } else {
                            // A new Timer is made for each wait, and it runs update on the Timer's
                            // background thread, not the main thread.
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    update();
                                }
                            }, 5000);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String err) {
                    retryLater();
                }
            });
    }

    /**
     * Hands update to Retry.later with the activity; used for both count failures and chat load
     * failures.
     */
    void retryLater() {
        Retry.later(activity, new Runnable() {
            @Override
            public void run() {
                update();
            }
        });
    }

    @NonNull
    @Override
    public MessagesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_message, parent, false);
        return new MessagesAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MessagesAdapter.ViewHolder holder, final int position) {
        // Own messages, whose sender equals the signed-in account's uid, get the own-message
        // background, right alignment and no avatar. Others get left alignment and a visible
        // avatar. Both branches set all three because holders are recycled across rows.
        if (data.get(position).get("user").toString().equals(account.getUid())) {
            holder.msglayout.setBackground(activity.getDrawable(R.drawable.item_mymsg));
            holder.root.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.msglayout.setBackground(activity.getDrawable(R.drawable.item_message));
            holder.root.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            holder.icon.setVisibility(View.VISIBLE);
        }

        // userdata holds a JSON string that is parsed on every bind to get the avatar and
        // username.
        HashMap<String, Object> user_data = JsonManager.toHashMap(data.get(position).get("userdata").toString());
        GlideManager.commit(holder.icon, user_data.get("avatar").toString(), activity, null);

        holder.name.setText(user_data.get("username").toString());
        // Name and avatar open the same profile, using the sender uid read from data when tapped.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("uid", data.get(position).get("user").toString());
                intent.setClass(activity, ProfileActivity.class);
                activity.startActivity(intent);

            }
        });
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("uid", data.get(position).get("user").toString());
                intent.setClass(activity, ProfileActivity.class);
                activity.startActivity(intent);

            }
        });
        holder.message.setText(data.get(position).get("value").toString());
        holder.time.setText(data.get(position).get("time").toString());


        // Image rows hide the text and show the image loaded from value, and text rows do the
        // reverse, because a recycled holder may last have shown the other kind.
        if (Integer.parseInt(data.get(position).get("type").toString()) == SketchcodeMessengerManager.TYPE_IMAGE) {
            holder.message.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            GlideManager.optionalCommit(holder.image, data.get(position).get("value").toString(), activity);

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(activity, PhotoViewerActivity.class);
                    // The start page is found by URL, so duplicate images open at the first
                    // occurrence.
                    intent.putExtra("pos", photos.indexOf(data.get(position).get("value").toString()));
                    // The whole photos list is sent so the viewer can page across every image in
                    // the chat.
                    intent.putExtra("list", photos);
                    activity.startActivity(intent);
                }
            });

        } else {
            holder.message.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
            holder.message.setText(data.get(position).get("value").toString());

        }


    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, message, time;
        ImageView image, icon;
        LinearLayout msglayout, root;

        /**
         * Looks each child view up once per inflated row, so binds need no searches.
         */
        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            message = view.findViewById(R.id.message);
            time = view.findViewById(R.id.time);
            image = view.findViewById(R.id.image);
            msglayout = view.findViewById(R.id.msglayout);
            root = view.findViewById(R.id.root);
            icon = view.findViewById(R.id.icon);
        }
    }


}
