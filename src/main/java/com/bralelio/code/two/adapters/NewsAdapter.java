/*
 * Shows feed posts in a RecyclerView, each post a map of string keys to values, and binds per row
 * the author info, text, time, like count, attached files and actions. onBindViewHolder parses the
 * post's "user_info" JSON for name, avatar and verification badge, and fills a nested
 * FilesRecyclerAdapter from the "files" JSON. Liking goes through the ViewHolder: isLiked looks
 * for the account's uid in the "liked" JSON list, and likePost or unlikePost call FeedManager. On
 * success, changeLiked or changeUnLiked update the row's colors, count and map, then write the map
 * back into arrayList. The post menu copies the text, or lets the post's author delete the post
 * after a confirmation and removes the row.
 */
package com.bralelio.code.two.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pd.chocobar.ChocoBar;
import com.bralelio.code.two.R;
import com.bralelio.code.two.activities.CommentsActivity;
import com.bralelio.code.two.activities.ProfileActivity;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.Account;
import com.bralelio.code.two.managers.FeedManager;
import com.bralelio.code.two.managers.JsonManager;
import com.bralelio.code.two.managers.UsersProfilesManager;
import com.bralelio.code.two.utils.ImagesUtil;
import com.bralelio.code.two.utils.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;

import net.jalvarex.app.appbottomdialog.AppBottomDialog;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {
	
	private LayoutInflater inflater;
	public Activity activity;
	private UsersProfilesManager usersProfilesManager;
	public ArrayList<HashMap<String, Object>> arrayList;
	public FeedManager feedManager;
	public Account account;
	
	public NewsAdapter(Activity activity, ArrayList<HashMap<String, Object>> arrayList) {
		this.activity = activity;
		// The inflater comes from the activity held in ContextContainer, not from the activity
		// argument, so that holder must already be set when the adapter is built.
		inflater = ContextContainer.activity.getLayoutInflater();
		this.arrayList = arrayList;
		usersProfilesManager = new UsersProfilesManager(activity);
		feedManager = new FeedManager(activity);
		account = new Account(activity);
	} 
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = inflater.inflate(R.layout.item_news, parent, false);
		return new ViewHolder(itemView);
	}
	
	@Override
	public void onBindViewHolder(final ViewHolder holder , final int position) {
		// postData is kept on the holder so that like and unlike can write the changed map back
		// into arrayList at the row's current index.
		holder.postData = arrayList.get(position);
		// The badge is hidden first because the catch below never touches it, so a recycled row
		// whose user_info fails to parse cannot keep the previous author's badge.
		holder.vericon.setVisibility(View.GONE);
		holder.menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View p1) {
				// The row's current index: rows removed since this bind have moved it.
				final int position = holder.getAdapterPosition();
				final AppBottomDialog.MenuBuilder menuBuilder = new AppBottomDialog.MenuBuilder(activity, R.menu.post_menu)
				.setTitle(R.string.menu)
				.setOnMenuItemClickListener(new AppBottomDialog.MenuBuilder.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(MenuItem item) {
						switch(item.getItemId()) {
							case R.id.copy :
							ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("sketchcode", holder.message.getText().toString());
							clipboard.setPrimaryClip(clip);
							ChocoBar.builder().setActivity(activity)
							.setText(R.string.copied)
							.setActionText(R.string.dismiss)
							.setDuration(0)
							.build()
							.show();
							break;
							case R.id.delete :
							new AlertDialog.Builder(activity)
							.setTitle(R.string.are_u_sure).setMessage(R.string.deleteproject_msg)
							.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
								@Override public void onClick(DialogInterface _dialog, int _which) {
									 // Deletes by the post's "id" and, only after the server
									 // confirms, drops the map from arrayList and animates the row
									 // out; on failure the row stays and the error text is shown.
									 new FeedManager(activity).deletePost(arrayList.get(position).get("id").toString(), new Interfaces.DeleteInterface() {
										@Override
										public void onDeleted() {
											Toast.makeText(activity, R.string.successful, Toast.LENGTH_SHORT).show();
											arrayList.remove(position);
											notifyItemRemoved(position);
										}
										
										@Override
										public void onError(String error) {
											Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
										}
									});
								}
							})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override public void onClick(DialogInterface _dialog, int _which) {
									
								}
							})
							.show();
							
							break;
						}	
					}
				});
				// only the author of the post may delete it
				if(account.getUid().equals(arrayList.get(position).get("user").toString())) {
					
				} else menuBuilder.getMenu().removeItem(R.id.delete);
				
				menuBuilder.show(); 
			}
		});
		
		// The default icon is set before the avatar load so that a recycled row, or one whose
		// user_info fails to parse, shows the app drawable and not the previous author's avatar.
		holder.icon.setImageDrawable(activity.getDrawable(R.drawable.sketchcode_ic));
		holder.message.setText(arrayList.get(position).get("text").toString());
		
		holder.time.setText(arrayList.get(position).get("time").toString());
		// Integer.valueOf needs "likes" to print as a plain integer such as 12, while changeLiked
		// and changeUnLiked read the same value through Double, where 12.0 also parses.
		holder.intLikes = Integer.valueOf(arrayList.get(position).get("likes").toString());
		holder.likes.setText(arrayList.get(position).get("likes").toString());
		
		// A missing key or user_info that is not valid JSON lands in the catch, and the row then
		// shows the fixed fallback name.
		try {
			HashMap<String, Object> userData = JsonManager.toHashMap(arrayList.get(position).get("user_info").toString());
			holder.name.setText(userData.get("username").toString());
			
			holder.name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent();
					i.setClass(activity, ProfileActivity.class);
					i.putExtra("uid", arrayList.get(holder.getAdapterPosition()).get("user").toString());
					
					activity.startActivity(i);
				}
			});
			
			ImagesUtil.fromUrl(userData.get("avatar").toString(), holder.icon, activity.getDrawable(R.drawable.sketchcode));
			// A verification value of 1 or more shows the badge; 0 or below hides it again for a
			// recycled row.
			if(MathUtil.fromObject(userData.get("verification").toString()) >= 1) {
				holder.vericon.setVisibility(View.VISIBLE);
			} else {
				holder.vericon.setVisibility(View.GONE);
			}
			
			} catch (Exception e) {
			holder.name.setText("Sketchcode User");
			
		}
		holder.like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The click only sends the request: colors and count change in the success
				// callbacks, so a failed request leaves the row as it was.
				if(holder.isLiked()) holder.unlikePost(); else holder.likePost();
			}
		});
		// The colors are set here from the current liked state at bind time, because a recycled
		// holder may still show the previous post's colors.
		if(holder.isLiked()) {
			holder.likes.setTextColor(Color.parseColor("#0091EA"));
			holder.like.setColorFilter(Color.parseColor("#0091EA"));
		} else {
			holder.likes.setTextColor(Color.parseColor("#5A5A5A"));
			holder.like.setColorFilter(Color.parseColor("#5A5A5A"));
			
		}
		
		try {
			// Made visible again first because an earlier bind of this holder may have hidden it;
			// a missing "files" key or unparsable JSON throws and hides the list.
			holder.files.setVisibility(View.VISIBLE);
			holder.files.setLayoutManager(new LinearLayoutManager(activity));
			holder.files.setAdapter(new FilesRecyclerAdapter(JsonManager.toStringArrayList(arrayList.get(position).get("files").toString()), activity));
			holder.files.setNestedScrollingEnabled(false);
			
			
		} catch (Exception e) {
			holder.files.setVisibility(View.GONE);
			
		}
		holder.comments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(activity, CommentsActivity.class);
				// Reads the id at the holder's current adapter position, so the comments screen
				// opens for the post the row shows now.
				intent.putExtra("id", arrayList.get(holder.getAdapterPosition()).get("id").toString());
				
				activity.startActivity(intent);
			}
		});
	}
	
	@Override
	public int getItemCount() {
		return arrayList.size();
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		TextView name;
		TextView time;
		RecyclerView files;
		TextView message;
		ImageView like;
		TextView likes;
		ImageView comments;
		ImageView menu;
		ImageView vericon;
		
		/**
		 * The map of the post currently bound to this holder; the like methods read its "id",
		 * "likes" and "liked".
		 */
		HashMap<String, Object> postData;
		int intLikes;
		
		 ViewHolder(View v) {
			super(v);
			icon = v.findViewById(R.id.icon);
			name = v.findViewById(R.id.name);
			time = v.findViewById(R.id.time);
			files = v.findViewById(R.id.files);
			message = v.findViewById(R.id.message);
			like = v.findViewById(R.id.like);
			likes = v.findViewById(R.id.likes);
			comments = v.findViewById(R.id.comments);
			vericon = v.findViewById(R.id.vericon);
			menu = v.findViewById(R.id.menu);
		}
		
		public void likePost() {
			// Sends the like for this post's id and, on error, shows the server message through
			// the application context held in ContextContainer.
			feedManager.likePost(postData.get("id").toString(), new Interfaces.LikeInterface() {
				@Override
				public void onLiked() {
					ViewHolder.this.changeLiked();
				}
				
				@Override
				public void onError(double error, String msg) {
					Toast.makeText(ContextContainer.context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		public void unlikePost() {
			feedManager.unlikePost(postData.get("id").toString(), new Interfaces.LikeInterface() {
				@Override
				public void onLiked() {
					ViewHolder.this.changeUnLiked();
				}
				
				@Override
				public void onError(double error, String msg) {
					Toast.makeText(ContextContainer.context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		/**
		 * Example: with "likes" 5, the count parses as 5.0, the row shows 6 and the map stores the
		 * Integer 6; the uid is appended to the "liked" list and the list is stored back as a Gson
		 * JSON string, so isLiked sees it as liked on the next check.
		 */
		public void changeLiked() {
			likes.setTextColor(Color.parseColor("#0091EA"));
			like.setColorFilter(Color.parseColor("#0091EA"));
			ArrayList<String> likedOld = JsonManager.toStringArrayList(this.postData.get("liked").toString());
			likedOld.add(account.getUid());
			
			likes.setText(String.valueOf(Double.valueOf(this.postData.get("likes").toString()).intValue() + 1));
			this.postData.put("likes", Double.valueOf(this.postData.get("likes").toString()).intValue() + 1);
			this.postData.put("liked", new Gson().toJson(likedOld));
			arrayList.set(getAdapterPosition(), this.postData);
		}
		
		/**
		 * Mirror of changeLiked: with "likes" 6 the row shows 5 and stores 5, and the first entry
		 * equal to the account uid is removed before "liked" is serialized again.
		 */
		public void changeUnLiked() {
			likes.setTextColor(Color.parseColor("#5A5A5A"));
			like.setColorFilter(Color.parseColor("#5A5A5A"));
			likes.setText(String.valueOf(Double.valueOf(this.postData.get("likes").toString()).intValue() - 1));
			ArrayList<String> likedOld = JsonManager.toStringArrayList(this.postData.get("liked").toString());
			likedOld.remove(likedOld.indexOf(account.getUid()));
			this.postData.put("likes", Double.valueOf(this.postData.get("likes").toString()).intValue() - 1);
			this.postData.put("liked", new Gson().toJson(likedOld));
			arrayList.set(getAdapterPosition(), this.postData);
		}
		
		/**
		 * Scans the whole "liked" list and returns true if any entry equals the account uid; an
		 * empty list gives false.
		 */
		public boolean isLiked() {
			ArrayList<String> likedOld = JsonManager.toStringArrayList(this.postData.get("liked").toString());
			boolean liked = false;
			for (int index = 0; index < likedOld.size(); index++) {
				if(likedOld.get(index).equals(account.getUid())) {
					liked = true;
				}
			}
			return liked;
		}

		
	}
	
}
