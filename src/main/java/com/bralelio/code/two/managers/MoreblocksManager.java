/*
 * Handles moreblocks in three places. A remote API lists them, lists them per user and uploads
 * them. A local collection file at moreblockspath holds JSON entries appended one after another. A
 * favourites directory keeps one JSON file per saved moreblock. getList splits the collection file
 * on the text {"data", so both add methods write entries whose first key is data. Favourites are
 * matched by comparing name and block_data across every file in the directory.
 */
package com.bralelio.code.two.managers;

import android.app.Activity;
import android.util.Base64;

import com.google.gson.Gson;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.utils.FileUtil;
import com.bralelio.code.two.utils.MathUtil;
import com.bralelio.code.two.utils.NetworkUtil;
import com.bralelio.code.two.utils.RequestNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;

public class MoreblocksManager{

    protected Activity activity;

    /**
     * Path of the collection list file, computed once when the class loads. add(String) builds the
     * same path again inline.
     */
    public static String moreblockspath = FileUtil.getExternalStorageDir().concat("/.sketchware/collection/more_block/list");

    /**
     * Assigned only in uploadMoreblock, the only method that reads it.
     */
    Account account;

    public MoreblocksManager(Activity activity){
        this.activity = activity;
    }

    private Activity getActivity(){
        return activity;
    }

    /**
     * Posts with no parameters. It delivers the parsed list to listener, or else the parse
     * exception's message or the network error message.
     */
    public void loadList(final Interfaces.onArrayLoadedListener listener){
        RequestNetwork requestNetwork = new RequestNetwork(activity);
        requestNetwork.startRequestNetwork("POST", "https://backend.example/api/sketchcode/moreblocks/v2/list.php", "Get list moreblocks", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String response) {
                try{
                    listener.onSuccess(JsonManager.toArrayList(response));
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
     * Splitting removes the {"data" prefix from each piece, so only pieces that now begin with a
     * colon are entries. Text before the first entry is skipped, and a piece that fails to parse
     * is printed and left out.
     */
    public ArrayList<HashMap<String, Object>> getList(){
        ArrayList<HashMap<String, Object>> moreblocks = new ArrayList<>();
        String list = FileUtil.readFile(moreblockspath);

        // the list file holds JSON objects one after another, each starting with {"data"
        String[] moreStringBlocks = list.split("\\{\"data\"");
        for (String each : moreStringBlocks) {
            // Example: the file text "\n{"data":"x","name":"a"}" splits into "\n" and
            // ":"x","name":"a"}". The first piece is skipped, and the second becomes
            // {"data":"x","name":"a"} once the prefix is put back.
            if(each.startsWith(":")){
                try{
                    each = "{\"data\"".concat(each);
                    moreblocks.add(JsonManager.toHashMap(each));
                } catch(Exception e){
                    System.out.println("Error with moreblock: ".concat(each));
                }
            }
        }
        return moreblocks;
    }

    /**
     * Takes a Base64-encoded JSON object. It returns false when decoding or parsing throws or the
     * object has no data key, and true after appending the entry.
     */
    public boolean add(String moreblock){
        try{
            moreblock = new String(Base64.decode(moreblock, Base64.DEFAULT));
            HashMap<String, Object> map = JsonManager.toHashMap(moreblock);
            if(map.containsKey("data")){
                // getList reads entries that begin with the data key, so one that doesn't is written data first.
                if(!moreblock.startsWith("{\"data\"")){
                    // putAll keeps data at its first position, so decoded {"name":"a","data":"x"}
                    // is written as {"data":"x","name":"a"}. Values pass through Gson again, so an
                    // integer such as 1 is written back as 1.0.
                    LinkedHashMap<String, Object> entry = new LinkedHashMap<>();
                    entry.put("data", map.get("data"));
                    entry.putAll(map);
                    moreblock = new Gson().toJson(entry);
                }
                // Rewrites the whole file as its old contents plus a newline and the entry, so
                // every add reads and writes the full file.
                FileUtil.writeFile(FileUtil.getExternalStorageDir().concat("/.sketchware/collection/more_block/list"), FileUtil.readFile(FileUtil.getExternalStorageDir().concat("/.sketchware/collection/more_block/list")).concat("\n").concat(moreblock));
                return true;
            }else{
                return false;
            }
        } catch (Exception e){
            return false;
        }

    }

    /**
     * Requires data, name and reserved1. A map-valued data is stored as a JSON string and a string
     * data is kept as is. Any other data type returns false without writing. The entry is built
     * with data first so that getList can find it.
     */
    @Deprecated
    public boolean add(HashMap<String, Object> moreblock){
        if(moreblock.containsKey("data") && moreblock.containsKey("name") && moreblock.containsKey("reserved1")){
            LinkedHashMap<String, Object> data = new LinkedHashMap<>();
            if(moreblock.get("data") instanceof HashMap){
                data.put("data", new Gson().toJson(moreblock.get("data")));
                data.put("reserved1", moreblock.get("reserved1"));
                data.put("name", moreblock.get("name"));

                FileUtil.writeFile(moreblockspath, FileUtil.readFile(moreblockspath).concat("\n").concat(new Gson().toJson(data)));
                return true;

            } else if(moreblock.get("data") instanceof String){
                data.put("data", moreblock.get("data"));
                data.put("reserved1", moreblock.get("reserved1"));
                data.put("name", moreblock.get("name"));

                FileUtil.writeFile(moreblockspath, FileUtil.readFile(moreblockspath).concat("\n").concat(new Gson().toJson(data)));
                return true;
            }
        }


        return false;

    }

    public void verify(HashMap<String, Object> moreblock){
        if(moreblock.get("data") instanceof HashMap){
            LinkedHashMap<String, Object> data = new LinkedHashMap<>();
            data.put("data", new Gson().toJson(moreblock.get("data")));
            data.put("reserved1", moreblock.get("reserved1"));
            data.put("name", moreblock.get("name"));
        } else if(moreblock.get("data") instanceof String){
            LinkedHashMap<String, Object> data = new LinkedHashMap<>();
            data.put("data", moreblock.get("data"));
            data.put("reserved1", moreblock.get("reserved1"));
            data.put("name", moreblock.get("name"));
        }

    }

    /**
     * Creates Account here and posts its credentials along with name, about, and block_data
     * Base64-encoded from the default charset bytes. The upload finishes after this returns this.
     * A response code of 0 calls onUploaded. Any other code goes to onError with the server
     * message. A parse failure gives -1.0 with the exception text, and a network failure gives
     * -2.0.
     */
    public MoreblocksManager uploadMoreblock(String name, String about, String blockData, final Interfaces.UploadListener uploadListener){
        account = new Account(getActivity());
        String path = "https://backend.example/api/sketchcode/moreblocks/v2/upload.php";

        HashMap<String, Object> params = new HashMap<>();
        params.put("email", account.getEmail());
        params.put("password", account.getPassword());
        params.put("name", name);
        params.put("block_data", Base64.encodeToString(blockData.getBytes(), Base64.DEFAULT));
        params.put("about", about);

        RequestNetwork requestNetwork = new RequestNetwork(getActivity());
        requestNetwork.setParams(params, 0);
        requestNetwork.startRequestNetwork("POST", path, "Upload moreblock", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String response) {
                try{
                    HashMap<String, Object> responseMap = JsonManager.toHashMap(response);
                    if (MathUtil.fromObject(responseMap.get("code")) == 0) {
                        uploadListener.onUploaded();
                    } else {
                        uploadListener.onError(MathUtil.fromObject(responseMap.get("code")), responseMap.get("message").toString());
                    }
                }catch (Exception e){
                    uploadListener.onError(-1.0, e.toString());
                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                uploadListener.onError(-2.0, message);
            }
        });
        return this;
    }

    /**
     * Sends uid as a GET parameter through NetworkUtil. Results and errors reach listener the same
     * way as in loadList.
     */
    public void loadUserMoreblocks(String uid, final Interfaces.onArrayLoadedListener listener){
        String path = "https://backend.example/api/sketchcode/moreblocks/userlist.php";
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        new NetworkUtil.Builder(getActivity())
                .url(path)
                .method(NetworkUtil.Method.GET)
                .type(NetworkUtil.Type.PARAM)
                .params(params)
                .requestThreaded(new NetworkUtil.Listener() {
                    @Override
                    public void onResponse(String tag, String response) {
                        try{
                            listener.onSuccess(JsonManager.toArrayList(response));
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
     * The map keeps the name as given, while the file name uses it with slashes removed, so the
     * name cannot add directories to the path. The name is followed by _ and a random number from
     * 0 to 99.
     */
    public void saveMoreblock(String moreblockName, String moreblockAbout, String moreblockData, String owner){
        HashMap<String, Object> moreblockMap = new HashMap<>();
        moreblockMap.put("name", moreblockName);
        moreblockMap.put("about", moreblockAbout);
        moreblockMap.put("block_data", moreblockData);
        moreblockMap.put("owner", owner);

        moreblockName = moreblockName.replaceAll("/", "");

        FileUtil.writeFile(FileUtil.getExternalStorageDir().concat("/.sketchcode/favourites/moreblocks_v2/" + moreblockName + "_" + new Random().nextInt(100)), new Gson().toJson(moreblockMap));
    }

    /**
     * Parses every favourites file and returns true if any one matches both name and block_data.
     * The loop does not stop at the first match.
     */
    public boolean containsInFavourites(String moreblockName, String moreblockData){
        ArrayList<String> list = new ArrayList<>();
        FileUtil.listDir(FileUtil.getExternalStorageDir().concat("/.sketchcode/favourites/moreblocks_v2/"), list);

        boolean contains = false;

        for(String moreblock : list){
            HashMap<String, Object> moreblockMap = JsonManager.toHashMap(FileUtil.readFile(moreblock));
            if(
                    moreblockMap.get("name").toString().equals(moreblockName) && moreblockMap.get("block_data").toString().equals(moreblockData)
                    ){
                contains = true;
            }
        }

        return contains;

    }

    /**
     * Deletes every matching file, so copies saved under different random suffixes are all
     * removed.
     */
    public void deleteFromFavourites(String moreblockName, String moreblockData){
        ArrayList<String> list = new ArrayList<>();
        FileUtil.listDir(FileUtil.getExternalStorageDir().concat("/.sketchcode/favourites/moreblocks_v2/"), list);
        for(String moreblock : list){
            HashMap<String, Object> moreblockMap = JsonManager.toHashMap(FileUtil.readFile(moreblock));
            if(
                    moreblockMap.get("name").toString().equals(moreblockName) && moreblockMap.get("block_data").toString().equals(moreblockData)
                    ){
                FileUtil.deleteFile(moreblock);
            }
        }
    }

    /**
     * Returns the parsed contents of each favourites file in the order listDir lists them.
     */
    public ArrayList<HashMap<String, Object>> getFavouritesMoreblocks(){
        ArrayList<String> list = new ArrayList<>();
        FileUtil.listDir(FileUtil.getExternalStorageDir().concat("/.sketchcode/favourites/moreblocks_v2/"), list);

        ArrayList<HashMap<String, Object>> moreblocks = new ArrayList<>();
        for(String moreblock : list){
            moreblocks.add(JsonManager.toHashMap(FileUtil.readFile(moreblock)));
        }

        return moreblocks;
    }
}
