/*
 * Static helpers around one shared Gson instance. They parse JSON text into untyped maps and
 * lists, read single fields, and search or reorder lists of such maps. Because the targets hold
 * Object values, Gson uses its default types, so JSON numbers come back as Double.
 */
package com.bralelio.code.two.managers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class JsonManager {
    private static Gson gson = new Gson();

    public static HashMap<String, Object> toHashMap(String json){
        return gson.fromJson(json, new TypeToken<HashMap<String, Object>>(){}.getType());
    }

    public static ArrayList<HashMap<String, Object>> toArrayList(String json){
        return gson.fromJson(json, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
    }

    /**
     * Returns the value for key as text, or json unchanged when key is null. Instead of throwing,
     * it returns a string starting with "Error: " when parsing fails or the key is absent, since a
     * missing value makes toString throw inside the try.
     */
    @Deprecated
    public static String get(String json, String key){
        if(key == null){
            return json;
        }
        else{
            try{
                Gson gson = new Gson();
                TypeToken<HashMap<String, Object>> typeToken = new TypeToken<HashMap<String, Object>>() {};
                HashMap<String, Object> hashMap = gson.fromJson(json, typeToken.getType());

                return hashMap.get(key).toString();
            }catch (Exception e){
                return "Error: " + e.toString();
            }
        }
    }

    /**
     * Tries an int parse first. A Gson number arrives as a Double whose text, such as "5.0", fails
     * that parse, so the fallback parses it as a double and truncates it to 5.
     */
    @Deprecated
    public static int getAsNumber(String json, String key){
        HashMap<String, Object> userMap = gson.fromJson(json, new TypeToken<HashMap<String, Object>>(){}.getType());
        try{
            return Integer.parseInt(userMap.get(key).toString());
        }catch (NumberFormatException e){
            return (int) Double.parseDouble(userMap.get(key).toString());
        }
    }

    public static ArrayList<String> toStringArrayList(String json){
        return gson.fromJson(json, new TypeToken<ArrayList<String>>(){}.getType());
    }

    public static ArrayList<String> getStringFromHashMap(ArrayList<HashMap<String, Object>> original, String key){
        ArrayList<String> values = new ArrayList<>();

        for(int i = 0; original.size() > i; i++){
            values.add(original.get(i).get(key).toString());
        }

        return values;
    }

    /**
     * Returns the index of the first match, or -1 if there is none. equals is called on the stored
     * value, so a number held as Double never equals a String value such as "3". A map without key
     * makes the call throw.
     */
    public static int getRealPosition(ArrayList<HashMap<String, Object>> original, String value, String key){
        int i, pos = -1;

        for(i = 0; i < original.size(); i++){
            if(original.get(i).get(key).equals(value)){
                pos = i;
                // stop at the first match
                i = original.size();
            }
        }
        return pos;
    }

    /**
     * Reverses the given list in place and returns that same instance.
     */
    public static ArrayList reverse(ArrayList array){
        Collections.reverse(array);
        return array;
    }
}
