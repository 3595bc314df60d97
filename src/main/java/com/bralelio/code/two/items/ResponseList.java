/*
 * Holds a list of string-keyed maps, kept by reference as given.
 */
package com.bralelio.code.two.items;

import java.util.ArrayList;
import java.util.HashMap;

public class ResponseList {

    private ArrayList<HashMap<String,Object>> array;

    public ResponseList(ArrayList<HashMap<String,Object>> array) {
        this.array = array;
    }
}
