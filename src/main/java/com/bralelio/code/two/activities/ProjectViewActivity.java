/*
 * Shows one published project, named by the "id" intent extra, and lets a user like it, open its
 * comments or import it, while its developer also gets an edit menu. onCreate wires the views and
 * calls initLogic, which loads the project map into the data field; its success callback fills the
 * header, then initData loads the developer profile and initScreenshots lays out the screenshot
 * strip. Edit actions either call ProjectMarket directly or start an image picker whose result
 * comes back through onActivityResult under request code 102, 103 or 105. Uploads and the import
 * run in the first runnable given to ThreadLoader, and the second runnable applies the result to
 * the UI; like, unlike and a screenshot change call initLogic again to reload the page.
 */
package com.bralelio.code.two.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.brilevel.loadingdialog.LoadingDialog;
import com.brilevel.sketchwaremanager.projectmanager.Project;
import com.brilevel.sketchwaremanager.projectmanager.ProjectManager;
import com.brilevel.sketchwaremanager.projectmanager.ProjectsManager;
import com.brilevel.sketchwaremanager.projectmanager.PublicateManager;
import com.brilevel.sketchwaremanager.projectmanager.UploadManager;
import com.pd.chocobar.ChocoBar;
import com.bralelio.code.two.R;
import com.bralelio.code.two.adapters.ScreenshotsAdapter;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.Account;
import com.bralelio.code.two.managers.GlideManager;
import com.bralelio.code.two.managers.JsonManager;
import com.bralelio.code.two.managers.ProjectMarket;
import com.bralelio.code.two.managers.UsersProfilesManager;
import com.bralelio.code.two.utils.FileUtil;
import com.bralelio.code.two.utils.MathUtil;
import com.bralelio.code.two.utils.ThreadLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import net.jalvarex.app.appbottomdialog.AppBottomDialog;

import org.apache.commons.io.FileUtils;

public class ProjectViewActivity extends AppCompatActivity 
{
    
    /**
     * Replaced on every initLogic call and dismissed only when the developer profile loads in
     * initData; if that load fails the activity finishes instead.
     */
    LoadingDialog loading;
    /**
     * Gives the uid compared with the likes list and the developer field, and the email and
     * password passed to every upload.
     */
    protected Account account;
    /**
     * Carries the project load and every change to the published project, while the raw file
     * uploads go through UploadManager instead.
     */
    ProjectMarket projectMarket;
    //UI
    ImageView icon;
    TextView size;
    ImageView like;
    /**
     * initLogic only ever makes this visible, and only when the loaded developer uid equals the
     * account uid.
     */
    ImageView edit;
    ImageView comment;
    TextView about;
    TextView name;
    TextView developer;
    TextView projectid;
    /**
     * The strip on the page itself; screenshots2 belongs to the change dialog and stays null until
     * changeScreenshots inflates it.
     */
    GridView screenshots;
    GridView screenshots2;
    Button importbutton;
    /**
     * Starts empty and is replaced by the loaded project map; a key that is missing returns null,
     * so calling toString on it throws.
     */
    HashMap<String, Object> data= new HashMap<>();
    /**
     * Uids that liked the project, parsed from the "likes" JSON; it stays null until the first
     * load succeeds.
     */
    ArrayList<String> likes;
    ScreenshotsAdapter screenshotsAdapter;
    /**
     * Holds the URL list being built in the change dialog; each opening of the dialog starts it
     * empty, so the list sent on OK replaces the project's screenshots rather than adding to them.
     */
    protected ScreenshotsAdapter screenshotsAdapter2;
    /**
     * One field is shared by the preview and project uploads. If a second upload starts before the
     * first one's UI runnable runs, that runnable reads the second result.
     */
    HashMap<String, Object> uploadData;
    /**
     * Used by initData to turn the developer uid into a username and a link to that profile.
     */
    UsersProfilesManager profilesManager;
    private AppBottomDialog.Builder builder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static ContextContainer fields are overwritten by each new instance; the toDp calls
        // below read ContextContainer.context.
        ContextContainer.context= this.getApplicationContext();
        ContextContainer.activity = this;
        account = new Account(this);
        ContextContainer.fragmentManager= this.getSupportFragmentManager();
        projectMarket= new ProjectMarket(this);
        profilesManager = new UsersProfilesManager(this);
        setContentView(R.layout.activity_project_view);
        findViews();
        initLogic();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker was cancelled or returned nothing
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // 102 comes from the choose_preview menu item; the picked image is uploaded and its URL
        // becomes the project's preview.
        if (requestCode == 102) 
	    {
			new ThreadLoader(new Runnable()
							 {
								@Override
								public void run() 
								{
                                    try
                                    {
                                        // The picked Uri is turned into a file path, then uploaded
                                        // with the account credentials; the result map is read for
                                        // "code", "message" and "url".
                                        uploadData = UploadManager.Uploader.uploadImage(FileUtil.convertUriToFilePath(getApplicationContext(), data.getData()), account.getEmail(), account.getPassword());
									} 
                                    catch (Exception e)
									{
                                        // An exception becomes code -3 with its message, so the UI
                                        // runnable still finds a map and takes the message branch.
                                        uploadData = new HashMap<>();
                                        uploadData.put("code", -3);
                                        uploadData.put("message", e.getMessage());
									}
								}
							},
                             new Runnable() {
                                 @Override
                                 public void run() 
								 {
                                     // A code of 0 means success, and only then is "url" read.
                                     // Every other code shows the message instead, "null" when
                                     // the exception had none.
                                     if (MathUtil.fromObject(uploadData.get("code")) == 0)
									 {
                                         // The uploaded URL is attached to the project named by
                                         // the intent's "id" extra; the page is not reloaded
                                         // afterwards.
                                         projectMarket.newPreview(getIntent().getStringExtra("id"), uploadData.get("url").toString(), new Interfaces.ChangeListener() {
                                                 @Override
                                                 public void onChanged() {
                                                     Toast.makeText(ProjectViewActivity.this, R.string.changed, Toast.LENGTH_SHORT).show();
                                                 }
                                                 @Override
                                                 public void onError(double value, String message) {
                                                     Toast.makeText(ProjectViewActivity.this, message, Toast.LENGTH_SHORT).show();
                                                 }
                                             });
									 } 
                                     else {
                                         Toast.makeText(ProjectViewActivity.this, String.valueOf(uploadData.get("message")), Toast.LENGTH_SHORT).show();
									 }
                                 }});
		} 
        else if (requestCode == 103) 
	    {
			// Each pick keeps its own result, so picks that overlap do not read each other's.
			final HashMap<String, Object> upload = new HashMap<>();
			// 103 comes only from the add button in the change-screenshots dialog, so
			// screenshotsAdapter2 and screenshots2 exist by the time this runs.
			new ThreadLoader(new Runnable()
							 {
								@Override
								public void run() 
								{
                                    try
                                    {
                                        upload.putAll(UploadManager.Uploader.uploadImage(FileUtil.convertUriToFilePath(getApplicationContext(), data.getData()), account.getEmail(), account.getPassword()));
									} 
                                    catch (Exception e) 
									{
                                        upload.put("code", -3);
                                        upload.put("message", e.getMessage());
									}
								}
							}, new Runnable() {
								@Override
								public void run() 
								{
                                    if (MathUtil.fromObject(upload.get("code")) == 0) 
									{
                                        // Each uploaded screenshot adds one column. With 3 URLs
                                        // the grid becomes 3 columns wide, each toDp(125), so the
                                        // screenshots sit in a single horizontal row.
                                        screenshotsAdapter2.data.add(upload.get("url").toString());
                                        final int countcolums= screenshotsAdapter2.data.size();
                                        final int width= MathUtil.toDp(125, ContextContainer.context) * countcolums;
                                        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                                        screenshots2.setLayoutParams(params);
                                        screenshots2.setNumColumns(countcolums);
                                        screenshotsAdapter2.notifyDataSetChanged();
									}
                                    else
									{
                                        Toast.makeText(ProjectViewActivity.this, String.valueOf(upload.get("message")), Toast.LENGTH_SHORT).show();
									}
								}
							});
		}
	    else if (requestCode == 105)
		{
            // 105 comes from the update_icon menu item; the file path goes straight to updateIcon,
            // which does its own upload, so no ThreadLoader is used here.
            projectMarket.updateIcon(getIntent().getStringExtra("id"), FileUtil.convertUriToFilePath(getApplicationContext(), data.getData()), 
									 new PublicateManager.UploadInterface()
		    {
			    @Override
			    public void onUploaded()
			    {
				   Toast.makeText(ProjectViewActivity.this, R.string.uploaded, Toast.LENGTH_SHORT)
					    .show();
			    }
			    @Override
			    public void onError(String error)
			    {
				    Toast.makeText(ProjectViewActivity.this, error, Toast.LENGTH_SHORT)
					     .show();
			    }
		    });
		}    
    }
    
    

    /**
     * Only views on the main layout are looked up here; screenshots2 is taken from the dialog
     * layout in changeScreenshots.
     */
    void findViews()
    {
        icon = findViewById(R.id.icon);
        size = findViewById(R.id.size);
        importbutton = findViewById(R.id.importbutton);
        about = findViewById(R.id.about);
        name = findViewById(R.id.name);
        developer = findViewById(R.id.developer);
        projectid= findViewById(R.id.projectid);
        screenshots= findViewById(R.id.screenshots);
        like = findViewById(R.id.like);
        comment= findViewById(R.id.comments);
        edit = findViewById(R.id.edit);
    }
    void initLogic()
    {
        // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen decorations; it is set
        // again on each reload.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, 
							 WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); 
        loading = new LoadingDialog(this, LoadingDialog.STYLE_DEFAULT).show();
        // The request runs asynchronously, so initActions below attaches its listeners before the
        // data arrives.
        projectMarket.loadProjectData(getIntent().getStringExtra("id"), new Interfaces.onMapLoadedListener() {
                @Override
                public void onSuccess(final HashMap<String, Object> map) {
                    data = map;
					 // The heart icon shows a filled drawable when the account uid is in the likes
					 // list and an outline otherwise.
					 likes = JsonManager.toStringArrayList(data.get("likes").toString());
					if (!likes.contains(account.getUid()))
					{
						like.setImageDrawable(getResources().getDrawable(R.drawable.round_favorite_border_24));
					}
					else
					{
						like.setImageDrawable(getResources().getDrawable(R.drawable.round_favorite_24));
					}
                    try {
                        // Any failure here, including a missing "preview_image" key, hides the
                        // blurred background instead of ending the load.
                        GlideManager.commitWithBlur(findViewById(R.id.bgIcon), map.get("preview_image").toString(), getApplicationContext());
                    }
                    catch (Exception f) {
                        findViewById(R.id.bgIcon).setVisibility(View.INVISIBLE);
                    }
                    // The edit button shows only for the project's own developer; it is never
                    // hidden again by this code.
                    if (map.get("developer").toString().equals(account.getUid()))
                    {
                        edit.setVisibility(View.VISIBLE);
                    }
                    // initData fills the text and starts the profile load, and initScreenshots
                    // then reads the same data map for the strip.
                    initData();
                   initScreenshots();
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(ProjectViewActivity.this, error, Toast.LENGTH_SHORT).show();
                    // Without project data the page cannot render, so a load error closes it.
                    finish();
                }
            });
        // Runs on every initLogic call, replacing the previous click listeners. A like click
        // before the first load finishes reads a null likes list.
        initActions();
    }
    void initData()
    {
        name.setText(data.get("name").toString());
        about.setText(data.get("about").toString());
        // "size" must parse as an int: "2048" works, while "2048.0" throws NumberFormatException.
        size.setText(MathUtil.toSize(this, Integer.parseInt(data.get("size").toString())));
        GlideManager.commit(icon, data.get("icon").toString(), ProjectViewActivity.this, null);
        projectid.setText(data.get("project_id").toString());
       // The import listener is attached only once data has loaded, because importProject reads
       // project_id and project_url from it.
       importbutton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View p1) {
                   importProject();
               }
           });
        // The callback's data parameter is the profile JSON and hides the data field inside this
        // listener.
        profilesManager.getUserData(data.get("developer").toString(), new Interfaces.LoadListener() {
                @Override
                public void onLoaded(String data) {
                    final HashMap<String, Object> profile = JsonManager.toHashMap(data);
                    developer.setText(profile.get("username").toString());
                    developer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View p1) {
                                Intent intent = new Intent();
                                intent.putExtra("uid", profile.get("uid").toString());
                                intent.setClass(getApplicationContext(), ProfileActivity.class);
                                startActivity(intent);
                            }
                        });
                     // The loading dialog from initLogic closes here, once the developer name is
                     // shown.
                     loading.dismiss();
                }

                @Override
                public void onError(String msg) {
                    // A failed profile lookup closes the whole page, not just the developer line.
                    Toast.makeText(ProjectViewActivity.this, R.string.connerror, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
    }
    void changeScreenshots()
    {
        // Each call builds a new dialog, view and adapter, so screenshots picked in an earlier
        // opening are dropped.
        builder= new AppBottomDialog.Builder(this);
        View view= getLayoutInflater().inflate(R.layout.layout_changescreenshots, null);
        screenshots2= view.findViewById(R.id.screenshots);
            Button addScreenshots= view.findViewById(R.id.add);
            screenshotsAdapter2= new ScreenshotsAdapter(new ArrayList<String>());
            builder.setView(view);
            screenshots2.setAdapter(screenshotsAdapter2);
            addScreenshots.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View p1) {
                        Intent intent= new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        // The result comes back in onActivityResult as code 103, where it is
                        // uploaded and appended to screenshotsAdapter2.
                        startActivityForResult(intent, 103);
                    }
                });
            builder.setTitle(R.string.choose_new_screenshots);
            builder.setOkButton(R.string.change, new AppBottomDialog.Builder.onButtonClickListener() {
                    @Override
                    public void onClicked()
                    {
                        // The adapter's URLs go out as a JSON array; if nothing was added this is
                        // "[]", and after the reload initScreenshots hides the strip.
                        projectMarket.newScreenshots(getIntent().getStringExtra("id"), new Gson().toJson(screenshotsAdapter2.data), new Interfaces.ChangeListener() {
                                @Override
                                public void onChanged() {
                                    Toast.makeText(ProjectViewActivity.this, R.string.changed, Toast.LENGTH_SHORT).show();
                                    // Reloads the page so the new screenshots appear.
                                    initLogic();
                                }
                                @Override
                                public void onError(double value, String message) {
                                      Toast.makeText(ProjectViewActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            });
                    }
                }).setCancelButton(R.string.cancel, new AppBottomDialog.Builder.onButtonClickListener() {
                    @Override
                    public void onClicked() {}
                }).show();
    }
    void initActions()
    {
        like.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View p1) 
				{
					// The current like state decides the call: a uid in likes unlikes, any other
					// likes; on success initLogic refetches likes and redraws the heart.
					if (!likes.contains(account.getUid())) 
					{
						projectMarket.like(getIntent().getStringExtra("id"), new Interfaces.LikeInterface() {
                                    @Override
                                    public void onLiked() {
                                        initLogic();
                                    }

                                    @Override
                                    public void onError(double code, String error) {
                                        Toast.makeText(ProjectViewActivity.this, error, Toast.LENGTH_SHORT).show();
                                    }
                                });
					} 
					else 
					{
						projectMarket.unlike(getIntent().getStringExtra("id"), new Interfaces.LikeInterface() {
                                    @Override
                                    public void onLiked() {
                                        initLogic();
                                    }

                                    @Override
                                    public void onError(double code, String error) {
                                        Toast.makeText(ProjectViewActivity.this, error, Toast.LENGTH_SHORT).show();
                                    }
                                });
					}
				}
		});
        edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    edit();
                }
            });
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                // The comments screen receives the project id under the "project" key, not "id".
                Intent intent= new Intent();
                intent.setClass(getApplicationContext(), ProjectCommentsActivity.class);
                intent.putExtra("project", getIntent().getStringExtra("id"));
                startActivity(intent);
            }
        });
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    finish();
                }
            });
    }
    private void edit()
    {
        // Every option in this menu changes the published project, so it is reached only through
        // the edit button shown to the developer.
        new AppBottomDialog.MenuBuilder(this, R.menu.published_project_edit).setTitle(R.string.menu)
            .setOnMenuItemClickListener(new AppBottomDialog.MenuBuilder.OnMenuItemClickListener()
                    {
                        @Override
                        public void onMenuItemClick(MenuItem p1)
                        {
                            switch (p1.getItemId())
                            {
                                case R.id.changeinfo:
                                    new AppBottomDialog.EditTextBuilder(ProjectViewActivity.this, new AppBottomDialog.EditTexts(ProjectViewActivity.this).add(R.string.name).add(R.string.aboutproject, false))
                                        .setTitle(R.string.change_info)
                                        .setOkButton(R.string.change)
                                        .setCancelButton(R.string.cancel)
                                        .setListener(new AppBottomDialog.InputListener() {
                                            @Override
                                            public void onInput(ArrayList<EditText> views, int which) {
                                                // Only which == 1 goes on to save; any other value
                                                // closes the dialog without a request.
                                                if (which != 1) return;
                                                final String _name= views.get(0).getText().toString();
                                                final String _about= views.get(1).getText().toString();
                                                // The name is trimmed before the check but about is
                                                // not, so a name of "  " is rejected while an about
                                                // of " " is sent.
                                                if (_name.trim().isEmpty() || _about.isEmpty()) {
                                                    Toast.makeText(ProjectViewActivity.this, R.string.cannotbeempty, Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                // This call takes the id from the loaded map, while
                                                // the other edits use the intent's "id" extra.
                                                projectMarket.changeInfo(_name, _about, data.get("id").toString(), new Interfaces.ChangeListener() {
                                                        @Override
                                                        public void onChanged() {
                                                            Toast.makeText(getApplicationContext(), R.string.changed, Toast.LENGTH_SHORT).show();
                                                        }
                                                        @Override
                                                        public void onError(double value, String msg) {
                                                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                            }
                                        }).show();
                                    break;
                                case R.id.changescreenshots:
                                    changeScreenshots();
                                    break;
                                // The braces scope this intent so the update_icon case below can
                                // declare its own variable named intent in the same switch.
                                case R.id.choose_preview: {
                                        final Intent intent = new Intent(Intent.ACTION_PICK);
                                        intent.setType("image/*");
                                        startActivityForResult(intent, 102);
										}
                                    break;
                                case R.id.delete:
                                    new AppBottomDialog.MessageBuilder(ProjectViewActivity.this).setTitle(R.string.are_u_sure)
                                        .setMessage(R.string.deleteproject_msg)
                                        .getDialog()
                                        .setOkButton(R.string.delete, new AppBottomDialog.Builder.onButtonClickListener(){
                                            @Override
                                            public void onClicked() {
                                                // Only a confirmed delete sends the request; on
                                                // success the page finishes because the project no
                                                // longer exists.
                                                projectMarket.deleteProject(getIntent().getStringExtra("id"), new Interfaces.DeleteInterface(){
                                                        @Override
                                                        public void onDeleted(){
                                                            Toast.makeText(ProjectViewActivity.this, R.string.successful, Toast.LENGTH_SHORT).show();
                                                            finish();
                                                        }
                                                        @Override
                                                        public void onError(String error){
                                                            Toast.makeText(ProjectViewActivity.this, error, Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                            }
                                        }).setCancelButton(R.string.cancel, null).show();
									break;
                                case R.id.reuploadproject :
									
									// Lists the projects on the device; which in the click handler
									// indexes this same list.
									final ArrayList<Project> projects = ProjectsManager.getListProjects();
									AlertDialog.Builder builder = new AlertDialog.Builder(ProjectViewActivity.this);
                                    builder.setTitle(getString(R.string.projects));
                                    ArrayAdapter<String> adapter= new ArrayAdapter<>(ProjectViewActivity.this, android.R.layout.simple_list_item_1);
									for (Project project : projects)
									     adapter.add(project.name+"("+project.id+")");
									builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface p1, final int which) {
												// This dialog is separate from the page's loading
												// field and is closed by the UI runnable whether the
												// upload worked or not.
												final LoadingDialog loadingDialog = new LoadingDialog(ProjectViewActivity.this, LoadingDialog.STYLE_DEFAULT).show();
												new ThreadLoader(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             try {
                                                                 // Every reupload exports to the same temp.zip path,
                                                                 // then uploads that file; it writes the shared
                                                                 // uploadData field.
                                                                 ProjectsManager.exportProjectAsZip(String.valueOf(projects.get(which).id), ProjectsManager.SKETCHCODE_TEMP_PATH + "/temp.zip");
                                                                 uploadData = UploadManager.Uploader.uploadProject(ProjectsManager.SKETCHCODE_TEMP_PATH + "/temp.zip", account.getEmail(), account.getPassword());
                                                             }
															 catch (Exception e)
															 {
                                                                 uploadData = new HashMap<>();
                                                                 uploadData.put("code", -3);
                                                                 uploadData.put("message", e.getMessage());
                                                             }

                                                         }
                                                     }, new Runnable() {
														@Override
														public void run() {
															if (MathUtil.fromObject(uploadData.get("code")) == 0) {
                                                                 // The published project gets the new archive URL
                                                                 // along with the local project id it came from.
                                                                 projectMarket.updateProject(data.get("id").toString(), uploadData.get("url").toString(), String.valueOf(projects.get(which).id), new Interfaces.ChangeListener() {
                                                                         @Override
                                                                         public void onChanged() {
                                                                             ChocoBar.builder().setActivity(ProjectViewActivity.this).setText(R.string.changed).setActionText(R.string.dismiss).build().show();
                                                                         }
                                                                         @Override
                                                                         public void onError(double value, String message) {
																			 ChocoBar.builder().setActivity(ProjectViewActivity.this).setText(message).setActionText(R.string.dismiss).build().show();

                                                                         }
                                                                     });
															}
                                                            else {
                                                                 Toast.makeText(ProjectViewActivity.this, String.valueOf(uploadData.get("message")), Toast.LENGTH_SHORT).show();
                                                             }
															loadingDialog.dismiss();
														}});
												
											}
										});
									builder.show();
									break;
								case R.id.update_icon :
									   // Without braces this intent lives in the switch's scope,
									   // which is why the choose_preview case wraps its own.
									   Intent intent= new Intent(Intent.ACTION_PICK);
									   intent.setType("image/*");
									   startActivityForResult(intent, 105);
									break;

							}
						}
					}).show();
    }
    private void importProject()
    {
        // Dismissed by ThreadLoader's second runnable, which runs after the download and import
        // step.
        final LoadingDialog loadingDialog= new LoadingDialog(this, LoadingDialog.STYLE_DEFAULT);
        loadingDialog.show();
        try {
            new ThreadLoader(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Folders are created before the temp path is written to.
                            ProjectManager.initFolders();
                            // project_id becomes a file name inside the temp folder, so a value
                            // with a separator or "." or ".." is rejected; the resulting exception
                            // lands in the generic catch and shows "error: Invalid project id".
                            if (!isPlainFileName(data.get("project_id").toString())) {
                                throw new IllegalArgumentException("Invalid project id");
                            }
                            // The id is concatenated onto ProjectManager.temp with no separator
                            // added, and the same path is used for download, check and import.
                            File out= new File(ProjectManager.temp.concat(data.get("project_id").toString()));
                            FileUtils.copyURLToFile(new URL(data.get("project_url").toString()), out);
                            // A zip reported as ProjectMarket_233 takes the market import path;
                            // any other result is imported as a plain zip.
                            if (ProjectsManager.getCompatibilityFromZip(ProjectManager.temp.concat(data.get("project_id").toString())) == ProjectsManager.Compatibility.ProjectMarket_233) {
                                ProjectManager.importFromMarket(ProjectManager.temp.concat(data.get("project_id").toString()), data.get("project_id").toString());	
							}
                            else {
                                boolean success = ProjectsManager.importByZip(ProjectManager.temp.concat(data.get("project_id").toString()));
                                // A failed zip import only shows a toast; the temp folder is still
                                // deleted below.
                                if (!success) {
                                    runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                }
                            }
                            // Deletes the whole temp folder after either import path; an exception
                            // skips this, so the download stays on disk.
                            FileUtil.deleteFile(ProjectManager.temp);
                        }
						catch (final FileNotFoundException e)
						{
                            runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ProjectViewActivity.this, R.string.file_removed_from_server, Toast.LENGTH_SHORT).show();
                                    }
                                });
                        }
						catch (final NullPointerException e) {
                            runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ProjectViewActivity.this, R.string.file_removed_from_server, Toast.LENGTH_SHORT).show();
                                    }
                                });
                        } 
						catch (final UnknownHostException e) {
                            runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ProjectViewActivity.this, R.string.unknownhostexception_filedownload, Toast.LENGTH_SHORT).show();
                                    }
                                });
                        } catch (final Exception e) {
                            runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ProjectViewActivity.this, getString(R.string.error)+": "+e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // Runs after the work runnable has finished, whatever branch it took.
                        loadingDialog.dismiss();
                    }
                });
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Returns true for a name like "abc123"; "", ".", "..", "a/b", "a\b" and any name with a NUL
     * character return false. A null name throws before this check is reached.
     */
    private static boolean isPlainFileName(String name)
    {
        return !name.isEmpty() && !name.equals(".") && !name.equals("..")
            && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }
	public void initScreenshots()
	{
		// "screenshots" must hold a JSON array of URLs; an empty array takes the hiding branch
		// below.
		final ArrayList<String> screenshotUrls = JsonManager.toStringArrayList(data.get("screenshots").toString());
		
		if(!screenshotUrls.isEmpty()){
			// Shown again, as an earlier load of an empty list hid them.
			screenshots.setVisibility(View.VISIBLE);
			findViewById(R.id.scr).setVisibility(View.VISIBLE);
			new ThreadLoader(new Runnable() {
					@Override
					public void run() {
					    // The adapter is built in the first runnable and stored in the field so
					    // the second runnable can attach it.
					    screenshotsAdapter= new ScreenshotsAdapter(screenshotUrls);
					}
				}, new Runnable() {
					@Override
					public void run() {
						final int countcolums= screenshotUrls.size();
						// The grid is made exactly one row wide: 4 URLs give 4 columns and a width
						// of 4 times toDp(125).
						final int width= MathUtil.toDp(125,  ContextContainer.context)* countcolums;		
						LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
						screenshots.setLayoutParams(params);
						screenshots.setNumColumns(countcolums);
						screenshots.setAdapter(screenshotsAdapter);
						findViewById(R.id.bgIcon).requestFocus();
					}
				});
		
		}
		else{
			// With no screenshots both the grid and the scr view are removed from the layout.
			screenshots.setVisibility(View.GONE);
			findViewById(R.id.scr).setVisibility(View.GONE);
		}
	}
}
