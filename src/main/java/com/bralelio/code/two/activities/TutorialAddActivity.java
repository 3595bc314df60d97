/*
 * Edits a tutorial draft made of items, each a map with a "type" and a "value". Items are appended
 * to ListviewAdapter2._data, shown in the ListView and saved as JSON under "json" in the
 * "tutorialsmaker" preferences, so the draft is restored on the next launch. onCreate creates the
 * helpers, then wires the views and toolbar menu, loads the saved draft, and finally builds the
 * list adapter from it. Publishing first uploads every image item whose value is not already an
 * http URL and swaps in the returned URL. Only if no upload failed does it send the name, icon URL
 * and item JSON through TutorialManager.sendTutorial.
 */
package com.bralelio.code.two.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.brilevel.loadingdialog.LoadingDialog;
import com.brilevel.sketchwaremanager.projectmanager.UploadManager;
import com.bralelio.code.two.R;
import com.bralelio.code.two.dialogs.RadioButtonDialog;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.Account;
import com.bralelio.code.two.managers.JsonManager;
import com.bralelio.code.two.managers.MoreblocksManager;
import com.bralelio.code.two.managers.TutorialManager;
import com.bralelio.code.two.utils.FileUtil;
import com.bralelio.code.two.utils.MathUtil;
import com.bralelio.code.two.utils.ThreadLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import net.jalvarex.app.appbottomdialog.AppBottomDialog;

public class TutorialAddActivity extends AppCompatActivity {
    /**
     * Items of the draft. They are loaded from preferences in logic and reset by the remove
     * action. During publish the field is reassigned to ListviewAdapter2._data, so uploaded URLs
     * are written into that same list.
     */
    public ArrayList<HashMap<String, Object>> mData;
    MoreblocksManager moreblockManager;
    private ListView listView;
    private ImageView moreButton;
    private ImageView backButton;
    ListviewAdapter2 listviewAdapter2;
    private FloatingActionButton fab;
    /**
     * Value field of the add-item sheet. addNewItem rebinds it, and onActivityResult and the
     * moreblock picker write into it, so it always refers to the field of the sheet opened last.
     */
    EditText editText;
    /**
     * Written by the upload loop and read by the Runnable that follows it. It is reset to false at
     * the start of each publish.
     */
    private boolean error;
    /**
     * Static, so it holds the preferences of whichever instance ran onCreate last. onCreate
     * assigns it before logic reads it.
     */
    public static SharedPreferences sharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // account, moreblockManager and loadingDialog are created before any listener that uses
        // them is set.
        account = new Account(this);
        sharedPreferences = getSharedPreferences("tutorialsmaker", Activity.MODE_PRIVATE);
        moreblockManager = new MoreblocksManager(this);
        loadingDialog = new LoadingDialog(this, LoadingDialog.STYLE_DEFAULT);
        setContentView(R.layout.activity_tutorial_add);
        findViews();
        initToolbar();
        logic();
        // initList runs after logic because it builds the adapter from the mData that logic loads.
        initList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3: image picked for a new item
        if(requestCode == 3)
        {
            try
            {
                // The picked content Uri is turned into a file path, and the path becomes the item
                // value; publish later uploads the file at that path. Any exception, including one
                // from a null data Intent when nothing is picked, is shown as a toast and the
                // field is left unchanged.
                editText.setText(FileUtil.convertUriToFilePath(TutorialAddActivity.this, data.getData()));
            }
            catch (Exception e)
            {
                Toast.makeText(TutorialAddActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void findViews()
    {
        backButton = findViewById(R.id.back_button);
        listView = findViewById(R.id.list);
        fab = findViewById(R.id.floatingActionButton);
        moreButton = findViewById(R.id.more_button);
    }
    public void logic()
    {
        // The light status and navigation bar flags need API 23, so the white bars and dark icons
        // are applied only from there on. Older devices keep the theme's colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.WHITE);
            getWindow().setNavigationBarColor(Color.WHITE);
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Restores the saved draft. When nothing is saved, the "[]" default gives an empty list.
        mData = JsonManager.toArrayList(sharedPreferences.getString("json", "[]"));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewItem();
            }
        });
    }
    public void initList()
    {
        System.out.println(new Gson().toJson(mData));
        new ThreadLoader(new Runnable() {
            @Override
            public void run() {
                    // The adapter is built in the first Runnable and attached in the second.
                    // Calling initList again therefore replaces the adapter with one over the
                    // current mData.
                    listviewAdapter2 = new ListviewAdapter2(mData, TutorialAddActivity.this, TutorialAddActivity.this);
            }
        }, new Runnable() {
            @Override
            public void run() {
                    listView.setAdapter(listviewAdapter2);
            }
        });
    }
    public void initToolbar()
    {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu menu = new PopupMenu(TutorialAddActivity.this, moreButton);
                menu.getMenu().add(R.string.remove).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                           // clear() empties the whole "tutorialsmaker" file, both "json" and
                           // "isSaved", before the list is rebuilt over an empty mData.
                           sharedPreferences.edit().clear().apply();
                           mData = JsonManager.toArrayList("[]");
                           initList();
                        return false;
                    }
                });
                menu.getMenu().add(R.string.publish).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        new AppBottomDialog.EditTextBuilder(TutorialAddActivity.this, new AppBottomDialog.EditTexts(getApplicationContext())
                                .add(R.string.name).add(R.string.icon_url))
                                .setTitle(R.string.publish_tutorial)
                                .setOkButton(R.string.ok)
                                .setCancelButton(R.string.cancel)
                                .setListener(new AppBottomDialog.InputListener() {
                                    @Override
                                    public void onInput(ArrayList<EditText> inputs, int which) {
                                        // Only which == 1 (OK) publishes; Cancel does nothing.
                                        if(which != 1) return;
                                        // The inputs keep the order they were added in: index 0 is
                                        // the name, index 1 the icon URL.
                                        final String name = inputs.get(0).getText().toString();
                                        final String icon_url = inputs.get(1).getText().toString();
                                        // The publish is refused only when both fields are blank
                                        // after trimming. A single filled field lets it go on.
                                        if(name.trim().isEmpty() && icon_url.trim().isEmpty())
                                        {
                                            Toast.makeText(TutorialAddActivity.this, R.string.cannotbeempty, Toast.LENGTH_SHORT).show();
                                        }else
                                        {
                                           loadingDialog.show();
                                           // Upload local images first and replace them with their remote URLs
                                           new ThreadLoader(new Runnable() {
                                               @Override
                                               public void run() {
                                                   // Works on the list the screen shows rather than
                                                   // re-reading preferences. The mData.set call below
                                                   // writes the new URLs into that same list.
                                                   mData = ListviewAdapter2._data;
                                                   error = false;
                                                   for (int i=0; i < mData.size(); i++) {
                                                       // Images already given as a URL (typed, or uploaded by
                                                       // an earlier publish) are sent as they are.
                                                       if(mData.get(i).get("type").toString().equals("image") && !String.valueOf(mData.get(i).get("value")).startsWith("http"))
                                                       {
                                                            HashMap<String, Object> response = new HashMap<>();
                                                            try {
                                                                // The local file path is uploaded with the account's
                                                                // email and password. The returned map is read for
                                                                // "code" and, when that is 0, for "url".
                                                                response = UploadManager.Uploader.uploadImage(mData.get(i).get("value").toString(), account.getEmail(), account.getPassword());
                                                                // The replacement map holds only "type" and "value",
                                                                // so any other keys on the original image item are
                                                                // not kept.
                                                                HashMap<String, Object> imageItem = new HashMap<>();
                                                                imageItem.put("type", "image");
                                                                    // A nonzero code marks failure; the item then
                                                                    // keeps its local path.
                                                                    if(MathUtil.fromObject(response.get("code")) != 0)
                                                                    {
                                                                        // The loop does not stop here: later images are
                                                                        // still uploaded. With three local images where the
                                                                        // second fails, the first and third get their URLs
                                                                        // and error is true, so nothing is sent; the next
                                                                        // publish uploads only the second.
                                                                        error = true;
                                                                    }else {
                                                                        imageItem.put("value", response.get("url"));
                                                                        mData.set(i, imageItem);
                                                                    }
                                                            } catch (IOException e) {
                                                                // An IOException also marks the publish as failed,
                                                                // and the loop moves on to the remaining items.
                                                                System.out.println("Error: "+e.toString());
                                                                loadingDialog.dismiss();
                                                                error = true;
                                                            }
                                                       }
                                                   }
                                                   System.out.println(new Gson().toJson(mData));
                                               }
                                           }, new Runnable() {
                                               @Override
                                               public void run() {
                                                   // A failed image upload stops the publish.
                                                   if (error) {
                                                       Toast.makeText(TutorialAddActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                                       loadingDialog.dismiss();
                                                       return;
                                                   }
                                                   // Runs after the upload loop, so the JSON sent
                                                   // carries the remote URLs of the images.
                                                   new TutorialManager(TutorialAddActivity.this).sendTutorial(name, icon_url, new Gson().toJson(mData), new Interfaces.UploadListener() {
                                                       @Override
                                                       public void onUploaded() {
                                                          Toast.makeText(TutorialAddActivity.this, R.string.uploaded, Toast.LENGTH_SHORT).show();
                                                          loadingDialog.dismiss();
                                                       }

                                                       @Override
                                                       public void onError(double code, String message) {
                                                           Toast.makeText(TutorialAddActivity.this, message, Toast.LENGTH_SHORT).show();
                                                           loadingDialog.dismiss();
                                                       }
                                                   });
                                               }
                                           });
                                        }
                                    }
                                }).show();
                        return false;
                    }
                });
                menu.show();
            }
        });
    }
    Account account;
    public boolean loadImagesToServer()
    {
        return true;
    }
    LoadingDialog loadingDialog;
    public void addNewItem()
    {
       // Each call builds a fresh sheet and rebinds editText to its field. A picker result
       // therefore lands in the sheet opened last.
       final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.SheetDialog);
       View v = getLayoutInflater().inflate(R.layout.dialog_add_new_item,null);
       editText = v.findViewById(R.id.value);
       final Spinner typeofobject = v.findViewById(R.id.typeofobject);
       Button button = v.findViewById(R.id.button2);
       bottomSheetDialog.setContentView(v);
       ArrayList<String> arrayList = new ArrayList<>();
       arrayList.add(getString(R.string.type_title));
        arrayList.add(getString(R.string.type_text));
        arrayList.add(getString(R.string.type_image));
        arrayList.add(getString(R.string.type_moreblock));
        arrayList.add(getString(R.string.type_link));
        // onItemSelected tests positions, so reordering these entries changes which selection
        // opens which picker.
        arrayList.add("WebView");
       ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrayList);
       spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
       typeofobject.setAdapter(spinnerArrayAdapter);
        // Positions: 2 = image, 3 = moreblock, 5 = WebView
        typeofobject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions 0, 1 and 4 (title, text, link) open no picker; their value is typed
                // straight into the field.
                if(i == 2)
                {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // The result arrives in onActivityResult under request code 3, which puts the
                    // file path into editText.
                    startActivityForResult(intent, 3);

                }else if(i == 3)
                {
                        // With no moreblocks saved, the array is empty and the dialog offers
                        // nothing to pick.
                        final ArrayList<HashMap<String, Object>> moreblocks = moreblockManager.getList();
                        String[] array = new String[moreblocks.size()];
                     for (int j=0; j < moreblocks.size(); j++)
                     {
                         array[j] = moreblocks.get(j).get("name").toString();
                     }

                     new RadioButtonDialog(TutorialAddActivity.this).setArray(array).build()
                             .listener(new Interfaces.onItemClick() {
                         @Override
                         public void onClick(int position) {
                              // LinkedHashMap keeps data, reserved1, name in that order in the
                              // JSON put into the field, Base64-encoded as MoreblocksManager.add
                              // expects it.
                              LinkedHashMap<String, Object> blockdata = new LinkedHashMap<>();
                              blockdata.put("data", moreblocks.get(position).get("data"));
                              blockdata.put("reserved1", moreblocks.get(position).get("reserved1").toString());
                              blockdata.put("name", moreblocks.get(position).get("name").toString());
                              // Base64.DEFAULT wraps long output with line breaks. The encoded
                              // text becomes the field value, which the add button stores as a
                              // MOREBLOCK item while the spinner stays on that entry.
                              editText.setText(Base64.encodeToString(new Gson().toJson(blockdata).getBytes(), Base64.DEFAULT));
                         }
                     }).show();
                }else if(i == 5)
                {
                    new AppBottomDialog.EditTextBuilder(TutorialAddActivity.this, new AppBottomDialog.EditTexts(getApplicationContext())
                            .add(R.string.url).add(R.string.height_of_webview))
                            .setTitle("WebView")
                            .setOkButton(R.string.ok)
                            .setCancelButton(R.string.cancel)
                            .setListener(new AppBottomDialog.InputListener() {

                                @Override
                                public void onInput(ArrayList<EditText> inputs, int which) {
                                    // which == 1 is the OK button. Cancelling leaves the draft
                                    // unchanged.
                                    if(which == 1)
                                    {
                                        final HashMap<String, Object> hashMap = new HashMap<>();
                                        hashMap.put("type", TutorialManager.Types.WEBVIEW);
                                        hashMap.put("value", inputs.get(0).getText().toString());
                                        // height is stored only when it is given, so a WebView
                                        // item may lack a "height" key.
                                        if(!inputs.get(1).getText().toString().trim().isEmpty())
                                        {
                                            hashMap.put("height", inputs.get(1).getText().toString());
                                        }
                                        // The WebView item goes straight into the draft without
                                        // using the sheet's add button, and the sheet stays open.
                                        // Saving works as in the add button: the whole list is
                                        // re-serialised, and "isSaved" is set in a separate edit.
                                        ListviewAdapter2._data.add(hashMap);
                                        listviewAdapter2.notifyDataSetChanged();
                                        sharedPreferences.edit().putString("json", new Gson().toJson(ListviewAdapter2._data)).apply();
                                        sharedPreferences.edit().putBoolean("isSaved", true).apply();
                                    }
                                }
                            }).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            final HashMap<String, Object> hashMap = new HashMap<>();
           // The spinner's current label is matched against the string resources, but only the
           // image and text checks trim it. The "WebView" label matches none of them and falls
           // into the else branch. Pressing add with WebView selected therefore stores a TEXT item
           // holding the field's text.
           if(typeofobject.getSelectedItem().toString().equals(getString(R.string.type_moreblock)))
             {
                 hashMap.put("type", TutorialManager.Types.MOREBLOCK);
             }  else if(typeofobject.getSelectedItem().toString().trim().equals(getString(R.string.type_image))) {
                hashMap.put("type", TutorialManager.Types.IMAGE);
            } else if(typeofobject.getSelectedItem().toString().trim().equals(getString(R.string.type_text))){
                hashMap.put("type", TutorialManager.Types.TEXT);
            } else if(typeofobject.getSelectedItem().toString().equals(getString(R.string.type_link))) {
                   hashMap.put("type", TutorialManager.Types.LINK);
            } else if(typeofobject.getSelectedItem().toString().equals(getString(R.string.type_title))) {
                hashMap.put("type", TutorialManager.Types.TITLE);
            } else
                {
                    hashMap.put("type", TutorialManager.Types.TEXT);
                }
           // The value is taken exactly as typed. An empty field still adds an item, with an empty
           // value.
           hashMap.put("value", editText.getText().toString());
           ListviewAdapter2._data.add(hashMap);
           listviewAdapter2.notifyDataSetChanged();
           // Saving after every add keeps preferences in step with the list, so reopening the
           // screen restores it through logic.
           sharedPreferences.edit().putString("json", new Gson().toJson(ListviewAdapter2._data)).apply();
           sharedPreferences.edit().putBoolean("isSaved", true).apply();
           bottomSheetDialog.dismiss();
            }
        });
       bottomSheetDialog.show();
    }
}
