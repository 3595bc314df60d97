/*
 * Sends moderation requests to a remote API. Three loaders fetch pending codes, moreblocks and
 * tutorials and pass the parsed list to an onArrayLoadedListener. The accept, decline and ban
 * calls post the email and password from Account together with the item id. RequestNetwork serves
 * codes and moreblocks, while NetworkUtil.Builder serves tutorials and bans. Apart from ban, the
 * accept and decline calls give the caller no result: responses are printed to standard output or
 * dropped.
 */
package com.bralelio.code.two.managers;

import android.app.Activity;

import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.items.ResponseMessage;
import com.bralelio.code.two.utils.MathUtil;
import com.bralelio.code.two.utils.NetworkUtil;
import com.bralelio.code.two.utils.RequestNetwork;

import java.util.HashMap;

public class ModerateManager {

    protected Activity activity;
    /**
     * Built once in the constructor. Its getEmail and getPassword are called each time an accept,
     * decline or ban request is assembled.
     */
    protected Account account;

    public ModerateManager(Activity activity){
        this.activity = activity;
        this.account = new Account(getActivity());
    }

    private Activity getActivity(){
        return activity;
    }

    /**
     * Posts with no parameters. If Gson cannot parse the response as a list of maps, the exception
     * message goes to onError, the same way a network failure's message does.
     */
    public void loadCodes(final Interfaces.onArrayLoadedListener listener){
        RequestNetwork requestNetwork = new RequestNetwork(getActivity());
        requestNetwork.startRequestNetwork("POST", "https://backend.example/api/sketchcode/moderate/getCodes.php", "Load codes for Moderate", new RequestNetwork.RequestListener() {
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
     * Same flow as loadCodes, but against the moreblocks endpoint.
     */
    public void loadMoreblocks(final Interfaces.onArrayLoadedListener listener){
        RequestNetwork requestNetwork = new RequestNetwork(getActivity());
        requestNetwork.startRequestNetwork("POST", "https://backend.example/api/sketchcode/moderate/getMoreblocks_v2.php", "Load moreblocks for Moderate", new RequestNetwork.RequestListener() {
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
     * Goes through NetworkUtil.Builder instead of RequestNetwork and posts without parameters.
     * Parsing and error reporting match loadCodes.
     */
    public void loadTutorials(final Interfaces.onArrayLoadedListener listener){
        new NetworkUtil.Builder(getActivity())
                .url("https://backend.example/api/sketchcode/moderate/getTutorials.php")
                .type(NetworkUtil.Type.PARAM)
                .method(NetworkUtil.Method.POST)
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
     * The response and any error message are only printed, so callers cannot learn whether the
     * code was accepted.
     */
    public void acceptCode(String codeId){
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", account.getEmail());
        params.put("password", account.getPassword());
        params.put("codeId", codeId);

        RequestNetwork requestNetwork = new RequestNetwork(getActivity());
        requestNetwork.setParams(params, 0);
        requestNetwork.startRequestNetwork("POST", "https://backend.example/api/sketchcode/moderate/acceptCode.php", "Accept Code", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String response) {
                System.out.println("Response; " + response);
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                System.out.println(message);
            }
        });
    }

    /**
     * The builder is created without the activity and started with no listener, so the response is
     * never observed here.
     */
    public void acceptTutorial(String id){
        HashMap<String, Object> map = new HashMap<>();
        map.put("email", account.getEmail());
        map.put("password", account.getPassword());
        map.put("id", id);

        new NetworkUtil.Builder()
                .method(NetworkUtil.Method.POST)
                .params(map)
                .type(NetworkUtil.Type.PARAM)
                .url("https://backend.example/api/sketchcode/moderate/acceptTutorial.php")
                .requestThreaded();
    }

    /**
     * Same request shape as acceptTutorial, sent to the decline endpoint with no listener.
     */
    public void declineTutorial(String id){
        HashMap<String, Object> map = new HashMap<>();
        map.put("email", account.getEmail());
        map.put("password", account.getPassword());
        map.put("id", id);

        new NetworkUtil.Builder()
                .method(NetworkUtil.Method.POST)
                .type(NetworkUtil.Type.PARAM)
                .params(map)
                .url("https://backend.example/api/sketchcode/moderate/declineTutorial.php")
                .requestThreaded();
    }

    /**
     * Posts moreblockId with the credentials. The response and error messages are printed.
     */
    public void acceptMoreblock(String moreblockId){
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", account.getEmail());
        params.put("password", account.getPassword());
        params.put("moreblockId", moreblockId);

        RequestNetwork requestNetwork = new RequestNetwork(getActivity());
        requestNetwork.setParams(params, 0);
        requestNetwork.startRequestNetwork("POST", "https://backend.example/api/sketchcode/moderate/acceptMoreblock_v2.php", "Accept Moreblock", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String response) {
                System.out.println(response);
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                System.out.println(message);
            }
        });
    }

    /**
     * Errors are dropped, and only a successful response is printed.
     */
    public void declineCode(String codeId){
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", account.getEmail());
        params.put("password", account.getPassword());
        params.put("codeId", codeId);

        RequestNetwork requestNetwork = new RequestNetwork(getActivity());
        requestNetwork.setParams(params, 0);
        requestNetwork.startRequestNetwork("POST", "https://backend.example/api/sketchcode/moderate/declineCode.php", "Accept Code", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String response) {
                System.out.println(response);
            }

            @Override
            public void onErrorResponse(String tag, String message) {

            }
        });
    }

    /**
     * Both callbacks are empty, so neither success nor failure is visible to anyone.
     */
    public void declineMoreblock(String moreblockId){
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", account.getEmail());
        params.put("password", account.getPassword());
        params.put("moreblockId", moreblockId);

        RequestNetwork requestNetwork = new RequestNetwork(getActivity());
        requestNetwork.setParams(params, 0);
        requestNetwork.startRequestNetwork("POST", "https://backend.example/api/sketchcode/moderate/declineMoreblock_v2.php", "Accept Moreblock", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String response) {

            }

            @Override
            public void onErrorResponse(String tag, String message) {

            }
        });
    }

    /**
     * Reports every outcome through callback as a ResponseMessage. When the response parses, it
     * carries the server's code and message. When parsing fails, it carries code 3 with the
     * exception message; for example, a missing "message" key makes toString throw. A transport
     * failure gives code -1 with its message. The raw response is printed first.
     */
    public void ban(String uid, String reason, final Interfaces.OnResponse callback){
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", account.getEmail());
        params.put("password", account.getPassword());
        params.put("uid", uid);
        params.put("reason", reason);

        new NetworkUtil.Builder(getActivity())
                .type(NetworkUtil.Type.PARAM)
                .method(NetworkUtil.Method.POST)
                .url("https://backend.example/api/sketchcode/moderate/ban.php")
                .params(params)
                .requestThreaded(new NetworkUtil.Listener() {
                    @Override
                    public void onResponse(String tag, String response) {
                        System.out.println(response);
                        try{
                            HashMap resMap = JsonManager.toHashMap(response);
                            callback.onResponse(new ResponseMessage(
                                    MathUtil.fromObject(resMap.get("code")), resMap.get("message").toString()
                            ));
                        }catch (Exception e){
                            callback.onResponse(new ResponseMessage(3, e.getMessage()));
                        }
                    }

                    @Override
                    public void onErrorResponse(String tag, String message) {
                        callback.onResponse(new ResponseMessage(-1, message));
                    }
                });
    }

}
