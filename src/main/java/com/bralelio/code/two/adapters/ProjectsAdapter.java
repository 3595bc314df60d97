/*
 * Lists the projects stored on the device, one row per Project, and gives each row a bottom menu.
 * The menu can delete the project, export it as a zip, open the upload screen, clear its cache, or
 * upload it to the cloud. Rows show name, pkg and the icon at iconPath, and every action
 * identifies the project by its numeric id. Export runs through ThreadLoader: the first Runnable
 * builds the zip off the UI thread and the second shows the result. Cloud upload shows the row's
 * loading image until PublicateManager reports back. Deleting edits the projects list passed to
 * the constructor, so the caller's list changes too.
 */
package com.bralelio.code.two.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.brilevel.sketchwaremanager.projectmanager.FileUtil;
import com.brilevel.sketchwaremanager.projectmanager.Project;
import com.brilevel.sketchwaremanager.projectmanager.ProjectManager;
import com.brilevel.sketchwaremanager.projectmanager.ProjectsManager;
import com.brilevel.sketchwaremanager.projectmanager.PublicateManager;
import com.pd.chocobar.ChocoBar;
import com.bralelio.code.two.R;
import com.bralelio.code.two.activities.UploadProjectActivity;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.dialogs.BottomDialog;
import com.bralelio.code.two.fragments.PrivateProjectsFragment;
import com.bralelio.code.two.managers.Account;
import com.bralelio.code.two.managers.GlideManager;
import com.bralelio.code.two.managers.ProjectMarket;
import com.bralelio.code.two.utils.ThreadLoader;

import java.util.ArrayList;

import net.jalvarex.app.appbottomdialog.AppBottomDialog;

public class ProjectsAdapter extends RecyclerView.Adapter<ProjectsAdapter.ViewHolder>{
	
	ArrayList<Project> projects;
	LayoutInflater inflater;
	Activity activity;
	ProjectMarket projectMarket;
	ProjectManager.EncryptData encryptData;
	
	public ProjectsAdapter(ArrayList<Project> data, Activity activity) {
		// The inflater comes from ContextContainer.activity, not from the activity argument, so
		// that static must be set before this adapter is built.
		this.inflater = ContextContainer.activity.getLayoutInflater();
		this.activity = activity;
		this.projects = data;
		projectMarket = new ProjectMarket(activity);
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder {
    	TextView title;
    	TextView subtitle;
    	ImageView icon;
    	LinearLayout root;
    	ImageView loadingbar;
    	ViewHolder(View v) {
            super(v);
    		title = v.findViewById(R.id.title);
    		subtitle = v.findViewById(R.id.subtitle);
    		icon = v.findViewById(R.id.icon);
    		root = v.findViewById(R.id.root);
    		loadingbar = v.findViewById(R.id.loadingbar);
        }
    }
    
    @Override
    public ProjectsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_project, parent, false);
        return new ViewHolder(v);
    }
    
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
		// Hidden on each bind so a reused holder does not keep the spinner from an upload started
		// on another row.
		holder.loadingbar.setVisibility(View.GONE);
		holder.title.setText(projects.get(position).name);
		holder.subtitle.setText(projects.get(position).pkg);
		GlideManager.commitFromPath(holder.icon, projects.get(position).iconPath, activity);
		// Every menu action captures position from this bind and reads projects.get(position) when
		// it runs.
		holder.root.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v){
		new AppBottomDialog.MenuBuilder(activity, R.menu.projectmanager_menu)
				.setTitle(R.string.menu)
				.setOnMenuItemClickListener(new AppBottomDialog.MenuBuilder.OnMenuItemClickListener()
		{

			@Override
			public void onMenuItemClick(MenuItem item)
			{
				switch(item.getItemId()){
					case R.id.menudeleteproject:
						new AlertDialog.Builder(activity)
							.setTitle(R.string.are_u_sure)
							.setMessage(R.string.deleteproject_msg)
							.setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener(){
								@Override
								public void onClick(android.content.DialogInterface di, int arg2)
								{
									// The project is deleted from storage first, then removed from
									// the list at the captured position. notifyDataSetChanged
									// rebinds the visible rows, so their listeners capture the
									// shifted positions.
									ProjectsManager.deleteProject(projects.get(position).id);
									projects.remove(position);
									notifyDataSetChanged();
								}
							}).setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener(){
								
								@Override
								public void onClick(android.content.DialogInterface p1, int p2)
								{
								}
							}).show();
						break;
					case R.id.menuexport:
						new ThreadLoader(new Runnable(){
							@Override
							public void run()
							{
								try{
									// The export folder is created with the app's own FileUtil,
									// while the storage path comes from the project-manager
									// FileUtil. For id 7 the zip is written to <external
									// storage>/sketchcode/export/7.zip.
									com.bralelio.code.two.utils.FileUtil.makeDir(FileUtil.getExternalStorageDir().concat("/sketchcode/export/"));
									ProjectsManager.exportProjectAsZip(String.valueOf(projects.get(position).id), FileUtil.getExternalStorageDir().concat("/sketchcode/export/".concat(String.valueOf(projects.get(position).id).concat(".zip"))));
								}catch(Exception e){
									// This catch runs in the worker thread, so the toast is posted
									// to the UI thread.
									activity.runOnUiThread(new Runnable(){
										@Override
										public void run(){
											Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
										}
									});
									// Thrown on, so ThreadLoader skips the success message below.
									throw new RuntimeException(e);
								}
							}
						}, new Runnable(){
							@Override
							public void run(){
								// Rebuilds the same export path for the message, then reloads
								// PrivateProjectsFragment.
								ChocoBar.builder().setActivity(activity).setText(activity.getString(R.string.successful).concat(": ").concat(FileUtil.getExternalStorageDir().concat("/sketchcode/export/".concat(String.valueOf(projects.get(position).id))).concat(".zip"))).setActionText(R.string.dismiss).build().show();
								PrivateProjectsFragment.load();
							}
						});
						break;
					case R.id.uploadtomarket:
						Intent upload = new Intent();
						upload.setClass(activity, UploadProjectActivity.class);
						// UploadProjectActivity receives the project id as a string under both the
						// id and the icon extras.
						upload.putExtra("id", String.valueOf(projects.get(position).id));
						upload.putExtra("icon", String.valueOf(projects.get(position).id));
						activity.startActivity(upload);
					break;
				case R.id.optimize:
					final BottomDialog.Builder bottom = new BottomDialog.Builder(activity);
					bottom.setTitle(R.string.optimizeproject).setMessage(R.string.optimizeprojectinfo)
						.addOkButton(R.string.ok, new View.OnClickListener(){
							@Override
							public void onClick(View v){
								// Clears the project's cache by id only after the user confirms
								// with OK. The toast uses ContextContainer.context, so that static
								// must be set as well.
								ProjectsManager.clearCache(projects.get(position).id);
								Toast.makeText(ContextContainer.context, R.string.successful, Toast.LENGTH_SHORT).show();
								bottom.dismiss();
							}
						}).addCancelButton(R.string.cancel, new View.OnClickListener(){
							@Override
							public void onClick(View v){
								bottom.dismiss();
							}
						}).show();
					break;
				case R.id.saveoncloud:
					final BottomDialog.Builder builder = new BottomDialog.Builder(activity);
					builder.setTitle(R.string.saveoncloud).setMessage(R.string.des_crypt_info)
							.addOkButton(R.string.upload, new View.OnClickListener(){
								@Override
								public void onClick(View v){
									// The spinner is shown before the upload starts. Both
									// callbacks hide it again, one with the uploaded message and
									// the other with the error text.
									holder.loadingbar.setVisibility(View.VISIBLE);
									holder.loadingbar.setImageDrawable(activity.getDrawable(R.drawable.gradientloading));
									Account a = new Account(activity);
									PublicateManager.uploadToCloud(a.getEmail(), a.getPassword(), projects.get(position).id, activity, new PublicateManager.UploadInterface(){
										@Override
										public void onUploaded(){
											holder.loadingbar.setVisibility(View.GONE);
											ChocoBar.builder().setActivity(activity).setText(R.string.uploaded).setActionText(R.string.dismiss).build().show();
										}

										@Override
										public void onError(String msg)
										{
											holder.loadingbar.setVisibility(View.GONE);
											ChocoBar.builder().setActivity(activity).setText(msg).setActionText(R.string.dismiss).build().show();
										}
									});
									// The dialog is dismissed right after the upload is started,
									// without waiting for either callback.
									builder.dismiss();
								}
							}).addCancelButton(android.R.string.cancel, new View.OnClickListener(){
								@Override
								public void onClick(View p1)
								{
								builder.dismiss();
								}
							}).show();
					break;
				}
			}
		}).show();
			}
		});
    }

    @Override
    public int getItemCount() {
        return projects.size();
    }
}
