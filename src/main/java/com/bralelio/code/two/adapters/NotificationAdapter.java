/*
 * Shows notifications as rows whose icon, colors and click action are chosen by the integer
 * "notification_type". Accept, decline and important-message types get fixed icons on colored
 * ovals, and any unknown type gets the info icon on a blue oval. Subscribed rows show the
 * subscriber's profile image and open their profile; new-comment rows open the comments for the id
 * in "notification_data". The title and message both pass through
 * NotificationManager.parseMessage, and the message is then rendered as HTML.
 */
package com.bralelio.code.two.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralelio.code.two.R;
import com.bralelio.code.two.activities.CommentsActivity;
import com.bralelio.code.two.activities.ProfileActivity;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.managers.GlideManager;
import com.bralelio.code.two.managers.JsonManager;
import com.bralelio.code.two.managers.NotificationManager;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
	
	LayoutInflater inflater;
	Activity activity;
	ArrayList<HashMap<String, Object>> data;
	
	public NotificationAdapter(ArrayList<HashMap<String, Object>> data, Activity activity) {
		// When the activity argument is null, the inflater still comes from the activity held in
		// ContextContainer.
		if(activity != null) {
			inflater = activity.getLayoutInflater();
		} else inflater = ContextContainer.activity.getLayoutInflater();
		this.activity = activity;
		this.data = data;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.item_notification, parent, false);
		return new ViewHolder(v);
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		// Integer.valueOf needs "notification_type" to be an integer string, otherwise binding
		// throws.
		int type = Integer.valueOf(data.get(position).get("notification_type").toString());
		// The padding is reset on every bind because subscribed rows set it to 0, and a recycled
		// holder would otherwise keep that.
		holder.icon.setPadding(16, 16, 16, 16);
		// Likewise the click: only subscribed and comment rows set one.
		holder.root.setOnClickListener(null);
		
		if(type == NotificationManager.typeAccept) {
			holder.icon.setImageDrawable(activity.getDrawable(R.drawable.success));
			holder.icon.setBackground(activity.getDrawable(R.drawable.oval_green));
			holder.icon.setColorFilter(Color.parseColor("#00B607"));
		} else if(type == NotificationManager.typeDecline) {
			holder.icon.setImageDrawable(activity.getDrawable(R.drawable.ic_close));
			holder.icon.setBackground(activity.getDrawable(R.drawable.oval_red));
			holder.icon.setColorFilter(Color.parseColor("#B80000"));
		} else if(type == NotificationManager.typeImportantMsg) {
			holder.icon.setImageDrawable(activity.getDrawable(R.drawable.ic_i));
			holder.icon.setBackground(activity.getDrawable(R.drawable.oval_blue));
			holder.icon.setColorFilter(Color.parseColor("#0091EA"));
		} else if(type == NotificationManager.typeSubscribed) {
			try {
				// "notification_data" is itself a JSON string; if it is missing or not valid JSON,
				// the catch gives the row the same info icon that unknown types get.
				final HashMap<String, Object> mDataSet = JsonManager.toHashMap(data.get(position).get("notification_data").toString());
				// The tint and oval are cleared so that the profile image shows untinted, edge to
				// edge.
				holder.icon.setColorFilter(null);
				holder.icon.setBackground(null);
				holder.icon.setPadding(0, 0, 0, 0);
				holder.root.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View _view) {
						Intent i =  new Intent();
						i.setClass(activity, ProfileActivity.class);
						i.putExtra("uid", mDataSet.get("by_user").toString());
						activity.startActivity(i);
					}
				});
				if(mDataSet.containsKey("user_profile_image")) {
					// Loads the subscriber's image from the given URL through GlideManager;
					// without that key the app drawable is shown instead.
					GlideManager.commit(holder.icon, mDataSet.get("user_profile_image").toString(), activity, null);
				} else {
					holder.icon.setImageDrawable(activity.getDrawable(R.drawable.sketchcode));
				}
				} catch (Exception e) {
				holder.icon.setImageDrawable(activity.getDrawable(R.drawable.ic_i));
				holder.icon.setBackground(activity.getDrawable(R.drawable.oval_blue));
				holder.icon.setColorFilter(Color.parseColor("#0091EA"));
			}
			
			} else if(type == NotificationManager.typeNewComment) {
			// new comment 
			try {
				// The icon is set before the data is parsed, so a parse failure still leaves the
				// info icon; the click is added only when the data has an "id", and the empty
				// catch leaves the row with no click.
				holder.icon.setImageDrawable(activity.getDrawable(R.drawable.ic_i));
				holder.icon.setBackground(activity.getDrawable(R.drawable.oval_blue));
				holder.icon.setColorFilter(Color.parseColor("#0091EA"));

				final HashMap<String, Object> datas = JsonManager.toHashMap(data.get(position).get("notification_data").toString());			
				if(datas.containsKey("id")) {
					holder.root.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View _view) {
							Intent intent = new Intent();
							intent.setClass(activity, CommentsActivity.class);
							intent.putExtra("id", datas.get("id").toString());
							activity.startActivity(intent);
						}
					});
				}
			} catch(Exception e){}
		} else {
			holder.icon.setImageDrawable(activity.getDrawable(R.drawable.ic_i));
			holder.icon.setBackground(activity.getDrawable(R.drawable.oval_blue));
			holder.icon.setColorFilter(Color.parseColor("#0091EA"));
		}
		
		// The newlines are turned into <br> because HTML rendering treats a plain newline as
		// whitespace and would run the lines together.
		holder.msg.setText(Html.fromHtml(NotificationManager.parseMessage(data.get(position).get("notification_message").toString(), activity.getApplicationContext()).replaceAll("\n", "<br>")));		
		holder.title.setText(NotificationManager.parseMessage(data.get(position).get("notification_title").toString(), activity.getApplicationContext()));
	}
	
	@Override
	public int getItemCount() {
		return data.size();
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		TextView title;
		TextView msg;
		LinearLayout root;
		
		ViewHolder(View v) {
			super(v);
			icon = v.findViewById(R.id.icon);
			title = v.findViewById(R.id.title);
			msg = v.findViewById(R.id.msg);
			root = v.findViewById(R.id.root);
		}
	}
	
}
