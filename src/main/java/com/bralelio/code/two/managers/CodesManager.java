/*
 * Wraps the code-sharing endpoints and a local favourites store for one Activity. Each network
 * method builds a parameter map, starts an asynchronous request and turns the reply into a
 * listener callback: a parsed list, a success signal or an error. loadList also writes the raw
 * reply into the "codes" SharedPreferences file, which isHavePreLoadedCodes and getPreLoadedCodes
 * read back, so a list can be shown before the next fetch returns. Favourites are JSON files, one
 * per save, under a fixed external-storage folder; containment checks and deletions scan every
 * file and match on both name and code.
 */
package com.bralelio.code.two.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.utils.FileUtil;
import com.bralelio.code.two.utils.MathUtil;
import com.bralelio.code.two.utils.NetworkUtil;
import com.bralelio.code.two.utils.RequestNetwork;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CodesManager {
    /**
     * Private "codes" preferences file; its "codes" key holds the last raw JSON list that loadList
     * parsed without error.
     */
    private SharedPreferences sharedPreferences;
    private Activity getActivity(){
        return activity;
    }
    /**
     * Supplies the email and password that uploadCode sends.
     */
    protected Account account;
    private Activity activity;
    /**
     * The Activity must be usable as a Context here, since both the Account and the preferences
     * file are obtained from it.
     */
    public CodesManager(Activity activity){
        this.activity = activity;
        account = new Account(activity);

        sharedPreferences = getActivity().getSharedPreferences("codes", Context.MODE_PRIVATE);

    }
    /**
     * Fetches codes for the given uid by GET and parses the reply as a JSON array; a parse failure
     * and a transport error both reach onError as a message string. Nothing is cached here.
     */
    public void loadUserList(String uid, final Interfaces.onArrayLoadedListener listener) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("uid", uid);
        new NetworkUtil.Builder(getActivity())
                .url("https://api.example/api/sketchcode/codes/userlist.php")
                .method(NetworkUtil.Method.GET)
                .type(NetworkUtil.Type.PARAM)
                .params(params)
                .requestThreaded(new NetworkUtil.Listener() {
                    @Override
                    public void onResponse(String tag, String msg) {
                        try {

                            listener.onSuccess(JsonManager.toArrayList(msg));

                        } catch (Exception e) {
                            listener.onError(e.getMessage());

                        }
                    }

                    @Override
                    public void onErrorResponse(String tag, String message) {
                        listener.onError(message);
                    }
                });
    }
    /**
     * Unlike loadUserList, this path uses RequestNetwork with POST and no parameters.
     */
    public void loadList(final Interfaces.onArrayLoadedListener listener){

        new RequestNetwork(activity).startRequestNetwork("POST", "https://api.example/api/sketchcode/codes/list.php", "Get list codes", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String message) {
                try{
                    ArrayList<HashMap<String,Object>> array = JsonManager.toArrayList(message);

                    // Runs only after parsing succeeded, so a malformed reply never replaces the
                    // cached list; commit writes synchronously before onSuccess is called.
                    sharedPreferences.edit().putString("codes", message).commit();
                    listener.onSuccess(array);

                }catch (Exception e){
                    listener.onError(e.getMessage());

                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                listener.onError(message);
            }
        });
    }
    /**
     * True once loadList has stored a reply; before that the key is absent and the empty default
     * makes this false.
     */
    public boolean isHavePreLoadedCodes(){
        return !sharedPreferences.getString("codes", "").equals("");
    }
    /**
     * Falls back to "[]" when nothing was cached, which yields an empty list.
     */
    public ArrayList<HashMap<String, Object>> getPreLoadedCodes(){
        return JsonManager.toArrayList(sharedPreferences.getString("codes", "[]"));
    }
    public void uploadCode(String name,
                             String about,
                             String code,
                             final Interfaces.UploadListener listener){
        HashMap<String,Object> params = new HashMap<>();
        params.put("email", account.getEmail());
        params.put("password", account.getPassword());
        params.put("name", name);
        params.put("code", code);
        params.put("about", about);

        RequestNetwork r = new RequestNetwork(getActivity());
        r.setParams(params, 0);

        r.startRequestNetwork("POST", "https://api.example/api/sketchcode/codes/new.php", "Upload Code", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String message) {
                try{
                   HashMap responseMap = JsonManager.toHashMap(message);
                   // The server's numeric "code" decides the outcome: 0 is success, any other
                   // value is passed on with the server's "message".
                   if (MathUtil.fromObject(responseMap.get("code")) == 0){
                       listener.onUploaded();
                   } else {
                       listener.onError(MathUtil.fromObject(responseMap.get("code")), responseMap.get("message").toString());
                   }
                } catch (Exception e){
                    // Parse or lookup failures are reported as -1 with the exception text, apart
                    // from transport errors, which use -2.
                    listener.onError(-1, e.toString());
                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                listener.onError(-2, message);
            }
        });
    }
    /**
     * The reply must be a JSON array of strings for onLoad to be reached.
     */
    public void loadCategories(final Interfaces.onStringListLoad listener){
        new NetworkUtil.Builder(getActivity())
                .type(NetworkUtil.Type.PARAM)
                .method(NetworkUtil.Method.GET)
                .url("https://api.example/api/sketchcode/codes/categories/listString.php")
                .requestThreaded(new NetworkUtil.Listener() {
                    @Override
                    public void onResponse(String tag, String msg) {
                        try{
                            listener.onLoad(JsonManager.toStringArrayList(msg));
                        } catch (Exception e){
                            listener.onError(e.getMessage());
                        }
                    }

                    @Override
                    public void onErrorResponse(String tag, String message) {
                        listener.onError(message);
                    }
                });
    }

    //Favourites
    public void saveToFavourites(String name, String code,
                                 String about,
                                 String categories,
                                 String developer){
        // The folder is created before each write so the first save works when it does not exist
        // yet.
        FileUtil.makeDir(FileUtil.getExternalStorageDir().concat("/.sketchcode/favourites/codes/"));

        HashMap<String,Object> favourite = new HashMap<>();
        favourite.put("name", name);
        favourite.put("code", code);
        favourite.put("about", about);
        favourite.put("categories", categories);
        favourite.put("developer", developer);

        // The file name is the code name with every "/" removed, an underscore, then the current
        // Date text, so "ui/list" becomes "uilist_" plus the timestamp; removing slashes keeps the
        // file inside the favourites folder, and the timestamp means saving the same code twice
        // leaves two files.
        FileUtil.writeFile(FileUtil.getExternalStorageDir().concat("/.sketchcode/favourites/codes/").concat(name.replaceAll("/", "").concat("_".concat(new Date().toString()))), new Gson().toJson(favourite));
    }
    /**
     * Lists the favourites folder and parses each regular file as a JSON map; entries that are not
     * files are skipped.
     */
    public ArrayList<HashMap<String,Object>> getFavouritesCodes() {
        ArrayList<String> files = new ArrayList<>();
        FileUtil.listDir(FileUtil.getExternalStorageDir().concat("/.sketchcode/favourites/codes/"), files);
        ArrayList<HashMap<String,Object>> favourites = new ArrayList<>();
        for (String file : files){
            if (FileUtil.isFile(file)){
                favourites.add(JsonManager.toHashMap(FileUtil.readFile(file)));
            }
        }

        return favourites;
    }
    /**
     * Keeps scanning after a match, so the result is true if any file holds both the same name and
     * the same code.
     */
    public boolean containsInFavourites(String name, String code){
        ArrayList<String> files = new ArrayList<>();
        FileUtil.listDir(FileUtil.getExternalStorageDir().concat("/.sketchcode/favourites/codes/"), files);
        boolean contain = false;
        for (String file : files) {
            HashMap<String, Object> favourite = JsonManager.toHashMap(FileUtil.readFile(file));
            if (favourite.get("name").toString().equals(name) && favourite.get("code").toString().equals(code)) {
                contain = true;
            }
        }
        return contain;
    }
    /**
     * Deletes every matching file, so duplicates left by repeated saves all go at once.
     */
    public void deleteFromFavourites(String name, String code){
        ArrayList<String> files = new ArrayList<>();
        FileUtil.listDir(FileUtil.getExternalStorageDir().concat("/.sketchcode/favourites/codes/"), files);
        for (String file : files) {
            HashMap<String, Object> favourite = JsonManager.toHashMap(FileUtil.readFile(file));
            if (favourite.get("name").toString().equals(name) && favourite.get("code").toString().equals(code)) {
                FileUtil.deleteFile(file);
            }
        }
    }
}
