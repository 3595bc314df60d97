/*
 * Collects rows for an info list as maps keyed "title", "value" and, for clickable rows,
 * "onClick", kept in insertion order. Each add overload builds a fresh map, appends it to the
 * shared list and returns the builder so calls chain, and getData hands out that same list.
 */
package com.bralelio.code.two.builders;

import com.bralelio.code.two.containers.ContextContainer;

import java.util.ArrayList;
import java.util.HashMap;

public class InfoBuilder
{
    /**
     * One map per row, in the order the add calls ran.
     */
    private ArrayList<HashMap<String,Object>> data = new ArrayList<HashMap<String,Object>>();

    public InfoBuilder add(final String title, final String value, final Click click)
    {
        HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("title",title);
        map.put("value",value);
        map.put("onClick",click);
        data.add(map);
        return this;
    }

    public InfoBuilder add(int title_res, final String value, final Click click)
    {
        HashMap<String,Object> map = new HashMap<String,Object>();
        // The static ContextContainer.context must be assigned before this overload runs, or this
        // call throws a NullPointerException.
        map.put("title",ContextContainer.context.getString(title_res));
        map.put("value",value);
        map.put("onClick",click);
        data.add(map);
        return this;
    }

    /**
     * Rows added without a click have no "onClick" key at all, so get("onClick") returns null for
     * them.
     */
    public InfoBuilder add(final String title, final String value)
    {
        HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("title",title);
        map.put("value",value);
        data.add(map);
        return this;
    }

    public InfoBuilder add(int title_res, final String value)
    {
        HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("title",ContextContainer.context.getString(title_res));
        map.put("value",value);
        data.add(map);
        return this;
    }

    /**
     * Returns the field itself, so rows added later still appear in a list fetched earlier.
     */
    public ArrayList<HashMap<String, Object>> getData() {
        return data;
    }

    /**
     * Stored under "onClick"; nothing in this class invokes it.
     */
    public interface Click{
        void onClick();
    }
}
