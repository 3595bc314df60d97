/*
 * Lists files the user has uploaded, each held as a map with "url", "size" and "id". Binding shows
 * the URL's last path segment as the name, the formatted size, and an icon picked by
 * ExtenstionUtil's type code. A tap opens the URL with an ACTION_VIEW intent. A long press offers
 * copying the URL, or deleting the file through OnlineFilesManager and then removing its map from
 * the list.
 */
package com.bralelio.code.two.adapters;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bralelio.code.two.R;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.GlideManager;
import com.bralelio.code.two.managers.OnlineFilesManager;
import com.bralelio.code.two.utils.ExtenstionUtil;
import com.bralelio.code.two.utils.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;

import net.jalvarex.app.appbottomdialog.AppBottomDialog;

public class OnlineFilesAdapter extends RecyclerView.Adapter<OnlineFilesAdapter.ViewHolder> {
	
	LayoutInflater inflater;
	Activity activity;
	ArrayList<HashMap<String, Object>> data;
	
	OnlineFilesManager onlineFilesManager;
	
	public OnlineFilesAdapter(ArrayList<HashMap<String, Object>> data, Activity activity) {
		inflater = activity.getLayoutInflater();
		this.activity = activity;
		this.data = data;
		onlineFilesManager = new OnlineFilesManager(activity);
		
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.item_file_uploaded, parent, false);
		return new ViewHolder(v);
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		// Example: a url ending in /uploads/report.pdf shows "report.pdf" as the name.
		holder.name.setText(Uri.parse(this.data.get(position).get("url").toString()).getLastPathSegment());
		holder.url.setText(this.data.get(position).get("url").toString());
		// Integer.parseInt needs "size" to be an integer string; MathUtil.toSize turns that count
		// into the displayed text.
		holder.size.setText(MathUtil.toSize(activity, Integer.parseInt(this.data.get(position).get("size").toString())));
		// The type comes from the file name's extension: 0 shows the generic file icon, 1 loads
		// the image from the file's own url, and 2 shows the archive icon. Any other code leaves
		// the icon as it is.
		switch(ExtenstionUtil.getExtensionType(Uri.parse(this.data.get(position).get("url").toString()).getLastPathSegment())) {
			case 0 :
			// file
			holder.icon.setImageDrawable(activity.getDrawable(R.drawable.file));
			break;
			case 1 :
			// image
			GlideManager.commit(holder.icon, this.data.get(position).get("url").toString(), activity, null);
			break;
			case 2 :
			// archive
			holder.icon.setImageDrawable(activity.getDrawable(R.drawable.outline_archive_black_48));
			break;
		}
		
		
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The url is handed to whichever installed app handles ACTION_VIEW for it.
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.get(position).get("url").toString())));
			}
		});
		
		// The file this row shows; the menu acts on it even if the list has changed since.
		final HashMap<String, Object> file = data.get(position);
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View p1) {
				new AppBottomDialog.MenuBuilder(activity, R.menu.onlinefilesmenu)
				.setTitle(R.string.menu)
				.setOnMenuItemClickListener(new AppBottomDialog.MenuBuilder.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(MenuItem item) {
						switch(item.getItemId()) {
							case R.id.copy :
							ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("sketchcode", file.get("url").toString());
							clipboard.setPrimaryClip(clip);
							Toast.makeText(activity, R.string.copied, Toast.LENGTH_SHORT).show();
							break;
							case R.id.delete :
							// Deletes by the file's "id"; the list changes only after the server
							// confirms, and on failure the error text is shown.
							onlineFilesManager.deleteFile(file.get("id").toString(), new Interfaces.DeleteInterface() {
								@Override
								public void onDeleted() {
									// Removes the file itself, as other deletes confirmed
									// meanwhile may have moved its index; notifyDataSetChanged
									// rebinds every row so later positions pick up their new
									// indexes.
									data.remove(file);
									notifyDataSetChanged();
								}
								
								@Override
								public void onError(String error) {
									Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
									
								}
							});
							break;
						}	
					}
				})
				.show();
				// Consumed, so the click does not also open the file behind the menu.
				return true;
			}
		});
		
	}
	
	@Override
	public int getItemCount() {
		return data.size();
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder {
		TextView name;
		TextView url;
		TextView size;
		
		ImageView icon;
		ViewHolder(View v) {
			super(v);
			name = v.findViewById(R.id.name);
			url = v.findViewById(R.id.url);
			size = v.findViewById(R.id.size);
			
			icon = v.findViewById(R.id.icon);
		}
	}
	
}
