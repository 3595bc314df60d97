/*
 * Shows the comments on a project, where each map gives a type, a value and the commenting user's
 * id. Type 0 shows the value as text, and type 1 loads the value as an image URL. The author's
 * name, avatar and verified badge are filled in later by UsersProfilesManager. The row's tag is
 * used to drop profile answers that arrive after the holder has been reused for a different
 * comment.
 */
package com.bralelio.code.two.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralelio.code.two.R;
import com.bralelio.code.two.activities.ProfileActivity;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.Account;
import com.bralelio.code.two.managers.CommentsManager;
import com.bralelio.code.two.managers.GlideManager;
import com.bralelio.code.two.managers.JsonManager;
import com.bralelio.code.two.managers.UsersProfilesManager;

import java.util.ArrayList;
import java.util.HashMap;

public class ProjectsCommentsAdapter extends RecyclerView.Adapter<ProjectsCommentsAdapter.ViewHolder>
{
	ArrayList<HashMap<String, Object>> data;
	LayoutInflater inflater;
	Activity activity;
	UsersProfilesManager usersProfilesManager;
	Account account;
	CommentsManager commentsManager;
	
	public ProjectsCommentsAdapter(ArrayList<HashMap<String, Object>> data, Activity activity){
		this.inflater = activity.getLayoutInflater();
		this.activity = activity;
		this.data = data;
		usersProfilesManager = new UsersProfilesManager(activity);
		account = new Account(activity);
		commentsManager = new CommentsManager(activity);
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder{
		TextView name;
		ImageView icon;
		TextView msg;
		ImageView image;
		ImageView vericon;
		ViewHolder(View v){
			super(v);
			name = v.findViewById(R.id.name);
			icon = v.findViewById(R.id.icon);
			msg = v.findViewById(R.id.msg);
			image = v.findViewById(R.id.image);
			vericon = v.findViewById(R.id.vericon);
		}
	}
	
	@Override
    public ProjectsCommentsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_comment, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
		// Defaults go in first so a reused holder never shows the previous comment's author while
		// the profile loads. The badge stays hidden unless the profile turns it on.
		holder.name.setText("Sketchcode User");
		holder.icon.setImageDrawable(activity.getDrawable(R.drawable.sketchcode_ic));
		holder.vericon.setVisibility(View.GONE);
		// The type must be numeric text, or Integer.valueOf throws. A type other than 0 or 1
		// changes neither view, so msg and image keep whatever visibility the holder last had.
		if(Integer.valueOf(data.get(position).get("type").toString()) == 0){
			holder.image.setVisibility(View.GONE);
			holder.msg.setVisibility(View.VISIBLE);
			holder.msg.setText(data.get(position).get("value").toString());
		}else{
			if(Integer.valueOf(data.get(position).get("type").toString()) == 1){
				holder.msg.setVisibility(View.GONE);
				holder.image.setVisibility(View.VISIBLE);
				GlideManager.commit(holder.image, data.get(position).get("value").toString(), activity, null);
			}
		}
		// The tag tells whose row the holder shows when the profile comes back.
		final String user = data.get(position).get("user").toString();
		holder.itemView.setTag(user);
		usersProfilesManager.getUserData(user, new Interfaces.LoadListener() {
				@Override
				public void onLoaded(String json) {
					// Suppose this holder was rebound from user A to user B before A's profile
					// arrived. The tag now reads B, so A's answer is ignored.
					if (!user.equals(holder.itemView.getTag())) return;
					HashMap<String,Object> userData=JsonManager.toHashMap(json);
					holder.name.setText(userData.get("username").toString());
					// Only a verification value of 1 shows the badge; any other number hides it.
					if(Integer.parseInt(userData.get("verification").toString()) == 1){
						holder.vericon.setVisibility(View.VISIBLE);
					}else{
						holder.vericon.setVisibility(View.GONE);
					}
					GlideManager.commit(holder.icon, userData.get("avatar").toString(), activity, null);
				}
				@Override
				public void onError(String err) {
					if (!user.equals(holder.itemView.getTag())) return;
					holder.name.setText("Sketchcode User");
				}
		});
		holder.name.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent();
				// Tapping the name opens ProfileActivity with this comment's user id under the uid
				// extra.
				intent.putExtra("uid", data.get(position).get("user").toString());
				intent.setClass(activity, ProfileActivity.class);
				activity.startActivity(intent);
			}
		});
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
