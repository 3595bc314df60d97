/*
 * Lets the user build a market listing for an existing project. The user picks screenshots and a
 * preview image, each uploaded as soon as it is picked, then types a name and description and
 * publishes. Picked images come back through onActivityResult, sorted by request code, and are
 * uploaded with the account's email and password. A result with code 0 either adds its URL to
 * screenshts and redraws the grid, or sets previewUrl and shows the image. upload() later sends
 * those URLs to ProjectMarket, with the screenshot list as JSON, alongside a zip of the project
 * named by the "id" extra.
 */
package com.bralelio.code.two.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.brilevel.loadingdialog.LoadingDialog;
import com.brilevel.sketchwaremanager.projectmanager.ProjectManager;
import com.brilevel.sketchwaremanager.projectmanager.ProjectsManager;
import com.bralelio.code.two.R;
import com.bralelio.code.two.adapters.ScreenshotsAdapter;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.Account;
import com.bralelio.code.two.managers.GlideManager;
import com.bralelio.code.two.managers.ProjectMarket;
import com.bralelio.code.two.managers.UploadManager;
import com.bralelio.code.two.utils.FileUtil;
import com.bralelio.code.two.utils.MathUtil;
import com.bralelio.code.two.utils.ThreadLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class UploadProjectActivity extends AppCompatActivity {
    Toolbar toolbar;
    GridView screenshots;
    Button addScreenshot;
    ImageView preview;
    Button choosePreview;
    Button upload_button;
    EditText name;
    EditText about;
    ScreenshotsAdapter screenshotsAdapter;
    LoadingDialog loadingDialog;
    /**
     * Result map shared by both image branches: the first Runnable writes it and the second reads
     * its "code", "url" and "message" keys.
     */
    HashMap<String, Object> uploadData;
    /**
     * URLs of successfully uploaded screenshots in pick order; the grid adapter is built over this
     * list and upload() serialises it to JSON.
     */
    ArrayList<String> screenshts = new ArrayList<>();
    /**
     * Stays null until a preview upload succeeds, and is passed to uploadProject as it is.
     */
    String previewUrl;
    Account account;
    ProjectMarket projectMarket;
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches run the same upload and differ only in where the returned URL is stored.
        switch (requestCode) {
            // 101: a picked screenshot, 102: a picked preview image
            case 101:
                {this.loadingDialog.show();
                    new ThreadLoader(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // Any exception while resolving the picked Uri to a path or while
                                // uploading lands in the catch, so the second Runnable always
                                // finds uploadData filled in.
                                uploadData = UploadManager.Uploader.uploadImage(FileUtil.convertUriToFilePath(getApplicationContext(), data.getData()), account.getEmail(), account.getPassword());
                            } catch (Exception e) {
                                uploadData = new HashMap<>();
                                uploadData.put("code", -3);
                                uploadData.put("message", "Error: try to pick file from another place");
                            }
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            // MathUtil.fromObject turns the stored code into a number; only 0
                            // counts as success, and the "url" key is read only then.
                            if (MathUtil.fromObject(uploadData.get("code")) == 0) {
                                screenshts.add(uploadData.get("url").toString());
                                // Rebuilds the grid so its width and column count match the new
                                // list size.
                                bindScreenshots();
                            } else {
                                Toast.makeText(UploadProjectActivity.this, uploadData.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                            loadingDialog.dismiss();
                        }
                    });
                }
                break;
            case 102:
                {this.loadingDialog.show();
                    new ThreadLoader(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // Same upload as the screenshot branch; an error gives the same
                                // code -3 map.
                                uploadData = UploadManager.Uploader.uploadImage(FileUtil.convertUriToFilePath(getApplicationContext(), data.getData()), account.getEmail(), account.getPassword());
                            } catch (Exception e) {
                                uploadData = new HashMap<>();
                                uploadData.put("code", -3);
                                uploadData.put("message", "Error: try to pick file from another place");
                            }
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            if (MathUtil.fromObject(uploadData.get("code")) == 0) {
                                // A later preview pick overwrites this, so only the last
                                // successful preview is published.
                                previewUrl = uploadData.get("url").toString();
                                // The preview view loads the uploaded URL, so it shows the same
                                // image that will be published.
                                GlideManager.commit(preview,uploadData.get("url").toString(),UploadProjectActivity.this.getApplicationContext(),null);
                            } else {
                                Toast.makeText(UploadProjectActivity.this, uploadData.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                            // Dismissed on both success and error, so the dialog never stays up
                            // after a pick.
                            loadingDialog.dismiss();
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ContextContainer is pointed at this activity because bindScreenshots reads
        // ContextContainer.context to convert dp to pixels.
        projectMarket = new ProjectMarket(this);
        this.loadingDialog =
                new LoadingDialog(this,
                        LoadingDialog.STYLE_DEFAULT);
        account = new Account(this);
        ContextContainer.context = getApplicationContext();
        ContextContainer.activity = this;
        setContentView(R.layout.activity_upload_project);
        // Views must be found before initLogic attaches listeners to them.
        findViews();
        initLogic();
    }

    void findViews() {
        toolbar = findViewById(R.id.toolbar);
        screenshots = findViewById(R.id.screenshots);
        addScreenshot = findViewById(R.id.add_screenshots);
        choosePreview = findViewById(R.id.choose_preview);
        preview = findViewById(R.id.preview);
        name = findViewById(R.id.name);
        about = findViewById(R.id.about);
        upload_button = findViewById(R.id.upload);

    }

    void initLogic() {
       setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The toolbar's up arrow just closes this screen without publishing.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                finish();
            }


        });
        addScreenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Request code 101 routes the picked image to the screenshot branch of
                // onActivityResult.
                startActivityForResult(intent, 101);
            }

        });
        choosePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Request code 102 routes the picked image to the preview branch.
                startActivityForResult(intent, 102);
            }
        });
        upload_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               upload();
            }


        });

    }

    /**
     * Builds a fresh adapter over screenshts and resizes the grid to one row holding every
     * screenshot. For example, 3 screenshots give a grid 375 dp wide, converted to pixels by
     * MathUtil.toDp, with 3 columns. The code relies on ThreadLoader running the second Runnable
     * after the first has created the adapter.
     */
    void bindScreenshots() {
        new ThreadLoader(new Runnable() {
            @Override
            public void run() {
                screenshotsAdapter = new ScreenshotsAdapter(screenshts);

            }
        }, new Runnable() {
            @Override
            public void run() {
                int size = screenshts.size();
                // one 125dp wide column per screenshot
                int fullsize = size * MathUtil.toDp(125, ContextContainer.context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(fullsize, LinearLayout.LayoutParams.MATCH_PARENT);
                screenshots.setLayoutParams(params);
                screenshots.setNumColumns(size);
                screenshots.setAdapter(screenshotsAdapter);
            }
        });
    }
    /**
     * Copies the project to the temp folder, zips it, and uploads the zip with the name, about
     * text, icon, preview URL and screenshot list. The "id" extra is required. It must also parse
     * as an integer, or Integer.valueOf throws and the upload is skipped with an error toast.
     */
    void upload() {
        loadingDialog.show();
        try {
            // The copy goes to /sketchcode/temp/projects/<id> under external storage; an
            // IOException is only printed, and the export below still runs.
            ProjectManager.copyProjectTo(getIntent().getStringExtra("id"), com.brilevel.sketchwaremanager.projectmanager.FileUtil.getExternalStorageDir().concat("/sketchcode/temp/projects/").concat(getIntent().getStringExtra("id")));
        } catch (IOException e) {
            System.out.println(e);
        }
        try {
            // The zip always goes to the same tempfile.zip under SKETCHCODE_TEMP_PATH, so each
            // publish overwrites the last one.
            ProjectsManager.exportProjectAsZip(getIntent().getStringExtra("id"), ProjectsManager.SKETCHCODE_TEMP_PATH.concat("/tempfile.zip"));
            // The "id" extra is sent both as text and, parsed to an int, to look up the icon path.
            // The screenshots go as a Gson JSON array: two URLs become ["u1","u2"], and an empty
            // list becomes "[]".
            projectMarket.uploadProject(name.getText().toString(), about.getText().toString(), ProjectsManager.SKETCHCODE_TEMP_PATH.concat("/tempfile.zip"), ProjectsManager.getIconPath(Integer.valueOf(getIntent().getStringExtra("id"))), getIntent().getStringExtra("id"),previewUrl,new Gson().toJson(screenshts), new Interfaces.UploadListener() {
                @Override
                public void onUploaded() {
                    Toast.makeText(UploadProjectActivity.this,R.string.uploaded,Toast.LENGTH_SHORT).show();
                    // On success the screen closes, so the user does not publish the same listing
                    // twice from it.
                    UploadProjectActivity.this.finish();
                }

                @Override
                public void onError(double code, String message) {
                    Toast.makeText(UploadProjectActivity.this,message,Toast.LENGTH_SHORT).show();
                    // On a server error the dialog is dismissed and the screen stays open, keeping
                    // the picked images for another try.
                    loadingDialog.dismiss();
                }
            });

        } catch (final Exception e) {
            // String.valueOf turns a null exception message into the text "null" instead of
            // failing on it.
            Toast.makeText(UploadProjectActivity.this,String.valueOf(e.getMessage()),Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        }
    }
}
