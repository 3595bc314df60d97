/*
 * Shows the user's cloud-stored projects, one row per map in data, and gives each row a bottom
 * menu with three actions: delete the project from the cloud, export its key, or download and
 * import it. Each row map must hold name, package, project_id, userdate, id, key, iv, url and
 * icon, because binding and the menu actions call toString on those values. Import runs through
 * ThreadLoader. The first Runnable downloads, decrypts and imports the project off the UI thread,
 * and the second then updates the row's loading image. The two steps share only the adapter-wide
 * dowload field, which the worker clears on failure and the completion step reads.
 */
package com.bralelio.code.two.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.brilevel.sketchwaremanager.projectmanager.ProjectManager;
import com.brilevel.sketchwaremanager.projectmanager.ProjectsManager;
import com.pd.chocobar.ChocoBar;
import com.bralelio.code.two.R;
import com.bralelio.code.two.fragments.MyProjectsFragment;
import com.bralelio.code.two.fragments.PrivateProjectsFragment;
import com.bralelio.code.two.managers.Account;
import com.bralelio.code.two.managers.GlideManager;
import com.bralelio.code.two.utils.FileUtil;
import com.bralelio.code.two.utils.ThreadLoader;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.jalvarex.app.appbottomdialog.AppBottomDialog;

import org.apache.commons.io.FileUtils;

public class PrivateProjectsAdapter extends RecyclerView.Adapter<PrivateProjectsAdapter.ViewHolder>{
	
	/**
	 * Stored by reference, not copied. Rows read it by position at bind time and again when a menu
	 * action runs.
	 */
	ArrayList<HashMap<String, Object>> data;
	LayoutInflater inflater;
	Activity activity;
	
	public PrivateProjectsAdapter(ArrayList<HashMap<String, Object>> data, Activity activity) {
		this.inflater = activity.getLayoutInflater();
		this.activity = activity;
		this.data = data;
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder {
    	TextView title;
    	TextView subtitle;
    	ImageView icon;
    	LinearLayout root;
    	TextView date;
    	ImageView loadingbar;
    	ViewHolder(View v) {
            super(v);
    		title = v.findViewById(R.id.title);
    		subtitle = v.findViewById(R.id.subtitle);
    		icon = v.findViewById(R.id.icon);
    		root = v.findViewById(R.id.root);
    		date = v.findViewById(R.id.time);
    		loadingbar = v.findViewById(R.id.loadingbar);
        }
    }
    
    @Override
    public PrivateProjectsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_privateproject, parent, false);
        return new ViewHolder(v);
    }
    
    
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
		// Holders are reused, and an earlier import may have left a success or error image on
		// loadingbar, so the bar and icon are reset to defaults before the row is filled. The bar
		// is hidden again at the end of binding.
		holder.loadingbar.setImageDrawable(activity.getDrawable(R.drawable.gradientloading));
		holder.icon.setImageDrawable(activity.getDrawable(R.drawable.sketchcode_ic));
		holder.title.setText(data.get(position).get("name").toString());
		// The subtitle is the trimmed package followed by the project id in brackets. For example,
		// package " com.example.app " and project_id 42 give "com.example.app(42)".
		holder.subtitle.setText(data.get(position).get("package").toString().trim().concat("(").concat(data.get(position).get("project_id").toString()).concat(")"));
		holder.date.setText(data.get(position).get("userdate").toString());
		holder.root.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v)
		{
			
			// The menu and all its actions capture position from this bind, so they act on
			// whatever row sat at that index when it was bound.
			new AppBottomDialog.MenuBuilder(activity, R.menu.privateproject)
				.setTitle(R.string.menu)
				.setOnMenuItemClickListener(new AppBottomDialog.MenuBuilder.OnMenuItemClickListener()
			{
				@Override
				public void onMenuItemClick(MenuItem theMenuItem)
				{
				switch(theMenuItem.getItemId())
					{
						// Asks for confirmation first. Only the OK button calls the cloud delete,
						// which uses the row's id value (not project_id) plus the stored account
						// email and password.
						case R.id.deletefromcloud:
						new AppBottomDialog.MessageBuilder(activity)
							.setTitle(R.string.are_u_sure)
							.setMessage(R.string.deleteproject_msg)
							.getDialog()
							.setOkButton(R.string.ok, new AppBottomDialog.Builder.onButtonClickListener()
						{
								@Override
								public void onClicked(){
									Account a = new Account(activity);
									ProjectManager.deleteProjectFromCloud(data.get(position).get("id").toString(), a.getEmail(), a.getPassword(), activity, new ProjectManager.DeleteListener(){
											@Override
											public void onDeleted()
											{
												// A failure while reloading the list is printed and
												// swallowed, so the success message below still
												// shows.
												try{
													PrivateProjectsFragment.load();
												}catch(Exception e){
													System.out.println(e);
												}
												ChocoBar.builder().setActivity(activity).setActionText(R.string.dismiss).setText(R.string.successful).setDuration(-2).setDuration(0).build().show();
											}

											@Override
											public void onError(String msg)
											{
												ChocoBar.builder().setActivity(activity).setActionText(R.string.dismiss).setText(msg).setDuration(-2).setDuration(0).build().show();
											}
									});
								}
						}).setCancelButton(R.string.cancel, new AppBottomDialog.Builder.onButtonClickListener()
						{
							@Override
							public void onClicked(){
							  //On Cancel Clicked!
							}
						})
							.show();
						break;
						case R.id.exportkey:
						  // The exported file is a JSON object holding exactly the key, iv and url
						  // strings. These are the values the import branch uses to fetch and
						  // decrypt the archive.
						  HashMap<String, String> keyData = new HashMap<String, String>();
						  keyData.put("key", data.get(position).get("key").toString());
						  keyData.put("iv", data.get(position).get("iv").toString());
						  keyData.put("url", data.get(position).get("url").toString());
						  // For project_id 42 the file is <external
						  // storage>/sketchcode/export/keys/42.sckey. The same path is rebuilt
						  // below for the confirmation message.
						  FileUtil.writeFile(FileUtil.getExternalStorageDir().concat("/sketchcode/export/keys/").concat(data.get(position).get("project_id").toString().concat(".sckey")), new Gson().toJson(keyData));
						  ChocoBar.builder().setActivity(activity).setActionText(R.string.dismiss).setText(activity.getString(R.string.successful).concat(": ").concat(FileUtil.getExternalStorageDir().concat("/sketchcode/export/keys/").concat(data.get(position).get("project_id").toString().concat(".sckey")))).setDuration(-2).setDuration(0).build().show();
						break;
						case R.id.import_project:
						// Set to true before the worker starts, so the completion step treats the
						// run as successful unless the worker's catch resets it.
						dowload = true;
						// The in animation is applied now as the bar appears. The out animation is
						// applied later, when the bar is hidden after the result is shown.
						final Animation in = AnimationUtils.loadAnimation(activity, R.anim.transimage2);
					    final Animation out = AnimationUtils.loadAnimation(activity, R.anim.transimage);
						holder.loadingbar.setAnimation(in);
						holder.loadingbar.setVisibility(View.VISIBLE);
						holder.loadingbar.setImageDrawable(activity.getDrawable(R.drawable.gradientloading));
						new ThreadLoader(new Runnable(){
							@Override
							public void run()
							{
								try{
									// The temp folder must exist before the download is written
									// into it. The steps then run in order: the encrypted archive
									// is saved as download.zip, read whole into memory, decrypted
									// with the row's key and iv into decrypt.zip, and that file is
									// passed to importByZip.
									FileUtil.makeDir(FileUtil.getExternalStorageDir().concat("/sketchcode/temp/"));
									FileUtils.copyURLToFile(new URL(data.get(position).get("url").toString()), new File(FileUtil.getExternalStorageDir().concat("/sketchcode/temp/download.zip")));
									FileUtils.writeByteArrayToFile(new File(FileUtil.getExternalStorageDir().concat("/sketchcode/temp/decrypt.zip")), ProjectManager.decrypt(data.get(position).get("key").toString(), data.get(position).get("iv").toString(), FileUtils.readFileToByteArray(new File(FileUtil.getExternalStorageDir().concat("/sketchcode/temp/download.zip")))));
									ProjectsManager.importByZip(FileUtil.getExternalStorageDir().concat("/sketchcode/temp/decrypt.zip"));
								}catch(Exception e){
									// Failures are recorded here rather than rethrown, so the
									// completion Runnable still runs and shows the error image.
									dowload = false;
									System.out.println(e);
								}
							}
						}, new Runnable(){
							@Override
							public void run()
							{
								try{
									// On success the bar switches to the success image, the temp
									// files are removed through
									// ProjectsManager.SKETCHCODE_TEMP_PATH, and the local projects
									// list is reloaded.
									if(dowload){
										holder.loadingbar.setAnimation(null);
										holder.loadingbar.setImageDrawable(activity.getDrawable(R.drawable.success));
										Toast.makeText(activity, R.string.imported, Toast.LENGTH_SHORT).show();
										FileUtil.deleteFile(ProjectsManager.SKETCHCODE_TEMP_PATH);
										MyProjectsFragment.load();
										// The Timer fires on its own thread after 1000 ms, so
										// hiding the bar is posted back with runOnUiThread. The
										// result image therefore stays visible for about a second.
										new Timer().schedule(new TimerTask() { @Override public void run() {
											activity.runOnUiThread(new Runnable(){
												@Override
												public void run(){
													holder.loadingbar.setAnimation(out);
													holder.loadingbar.setVisibility(View.GONE);
												}
										}); } }, 1000);
									}else{
										holder.loadingbar.setImageDrawable(activity.getDrawable(R.drawable.round_error_black_24));
										new Timer().schedule(new TimerTask() { @Override public void run() {
											activity.runOnUiThread(new Runnable(){
													@Override
													public void run(){
														holder.loadingbar.setAnimation(out);
														holder.loadingbar.setVisibility(View.GONE);
												}
											}); } }, 1000);
									}}catch(Exception e){Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show(); holder.loadingbar.setImageDrawable(activity.getDrawable(R.drawable.round_error_black_48)); new Timer().schedule(new TimerTask() { @Override public void run() {
											activity.runOnUiThread(new Runnable(){
													@Override
													public void run(){
														holder.loadingbar.setAnimation(out);
														holder.loadingbar.setVisibility(View.GONE);
												}
											}); } }, 1000);}
							}
						});
						break;
					}
				}
			}).show();
		}});
		// The icon URL from the row replaces the default drawable set at the start of binding.
		GlideManager.commit(holder.icon, data.get(position).get("icon").toString(), activity.getApplicationContext(), null);
		// Hidden on every bind. Only an import started from this row shows the bar again.
		holder.loadingbar.setVisibility(View.GONE);
    }
/**
 * A single flag for the whole adapter, not one per row. The import worker writes it and its
 * completion step reads it.
 */
boolean dowload;
    @Override
    public int getItemCount() {
        return data.size();
    }
}
