/*
 * Groups the callback interfaces that asynchronous operations report their results through. Most
 * pair one success method with one error method, but the error side differs: several take a double
 * code and a message, SubInterface puts the message before its double code, BooleanInterface uses
 * an int code, and the rest pass only text. In Account, the double codes carry either the server's
 * reply code or small fixed values for parse and transport failures.
 */
package com.bralelio.code.two.interfaces;

import com.bralelio.code.two.items.ResponseMessage;

import java.util.ArrayList;
import java.util.HashMap;

public class Interfaces {

    public interface onAuthCompleted {

        public void onSuccess();

        public void onError(double code, String message);
    }

    public interface onItemClick {

        public void onClick(int position);
    }

    public interface onMapLoadedListener {

        public void onSuccess(HashMap<String, Object> data);

        public void onError(String error);
    }

    public interface onArrayLoadedListener {

        public void onSuccess(ArrayList<HashMap<String, Object>> data);

        public void onError(String error);
    }

    public interface onStringListLoad {

        public void onLoad(ArrayList<String> names);

        public void onError(String message);
    }

    public interface JoinInterface {

        public void onJoined();

        public void onError(String message);
    }

    public interface AddInterface {

        public void onAdded();

        public void onError(double code, String message);
    }

    public interface DeleteInterface {

        public void onDeleted();

        public void onError(String message);
    }

    public interface SendInterface {

        public void onSent();

        public void onError(double code, String message);
    }

    public interface DataListener {

        public void onSuccess(Object data);

        public void onError(String error);
    }

    public interface ChangeListener {

        public void onChanged();

        public void onError(double code, String message);
    }

    public interface UploadListener {

        public void onUploaded();

        public void onError(double code, String message);
    }

    public interface LikeInterface {

        public void onLiked();

        public void onError(double code, String message);
    }

    /**
     * The argument order is reversed compared with the other coded errors: message first, then
     * code.
     */
    public interface SubInterface {

        public void onSuccess();

        public void onError(String message, double code);
    }

    public interface LoadListener {

        public void onLoaded(String data);

        public void onError(String error);
    }




    /**
     * The int code here separates parse failures from transport failures in
     * Account.getEmailVerification.
     */
    public interface BooleanInterface {
        void onRecieved(boolean result);
        void onError(int code, String message);
    }
    /**
     * Single-method callback with no separate error path.
     */
    public  interface OnResponse  {
        void onResponse(ResponseMessage message);
    }

}
