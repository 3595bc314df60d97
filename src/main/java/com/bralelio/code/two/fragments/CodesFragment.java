/*
 * Shows a horizontal strip of category tags above a list of code entries, both fetched through
 * CodesManager. Loading goes categories first: initCategories builds the tag adapter with an extra
 * "All" tag, lays the tags out in one row, and only then calls initCodes, which fills the list and
 * stops the refresh spinner. codesArray keeps the last full list, so a tag click filters it
 * locally in loadCategory, and search passes text to the current adapter's filter. A swipe refresh
 * repeats the same chain from initCategories.
 */
package com.bralelio.code.two.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bralelio.code.two.R;
import com.bralelio.code.two.adapters.CodesAdapter;
import com.bralelio.code.two.adapters.TagsAdapter;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.CodesManager;
import com.bralelio.code.two.managers.JsonManager;
import com.bralelio.code.two.utils.MathUtil;
import com.bralelio.code.two.utils.ThreadLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class CodesFragment extends Fragment{

    View view;
    GridView tags;
    RecyclerView codes;
    /**
     * Starts empty, so loadCategory before the first successful initCodes yields an empty list.
     */
    ArrayList<HashMap<String, Object>> codesArray = new ArrayList<>();
    TagsAdapter tagsAdapter;
    CodesAdapter codesAdapter;
    CodesManager codesManager;
    SwipeRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_codes, parent, false);
        findViews();
        initLogic();
        return view;
    }

    void findViews(){
        tags = view.findViewById(R.id.tags);
        codes = view.findViewById(R.id.codes);
        refreshLayout = view.findViewById(R.id.refresh);
    }

    void initLogic(){
        codesManager = new CodesManager(getActivity());
        codes.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The spinner is switched on here and switched off only at the end of initCodes, after
        // both categories and codes have loaded.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                initCategories();
            }
        });
        initCategories();
    }

    void initCodes(){
        codesManager.loadList(new Interfaces.onArrayLoadedListener() {
            @Override
            public void onSuccess(final ArrayList<HashMap<String, Object>> arrayList) {
                new ThreadLoader(new Runnable() {
                    @Override
                    public void run() {
                        // The full list is kept so tag filtering can work without another request.
                        codesArray = arrayList;
                        codesAdapter = new CodesAdapter(arrayList, getActivity());
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        codes.setAdapter(codesAdapter);
                        refreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onError(String error) {
                // Retries at once on any error, with no delay or limit.
                initCodes();
            }
        });
    }

    public void initCategories(){
        codesManager.loadCategories(new Interfaces.onStringListLoad() {
            @Override
            public void onLoad(final ArrayList<String> strings) {
                new ThreadLoader(new Runnable() {
                    @Override
                    public void run() {
                        // "All" is put at index 0, so it is the first tag; loadCategory treats
                        // that name as "show every entry".
                        strings.add(0, "All");
                        tagsAdapter = new TagsAdapter(strings, new TagsAdapter.TagListener() {
                            @Override
                            public void onTagClick(int position, final String name) {

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadCategory(name);
                                    }
                                });
                            }
                        });
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // length counts the "All" tag too: with four categories it is 5, so the
                        // strip is five tag widths wide and has five columns.
                        int length = strings.size();
                        int width = MathUtil.toDp(108, ContextContainer.context) * length; // 108dp per tag column

                        tags.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
                       // One column per tag keeps every tag in a single row that the width set
                       // above must fit.
                       tags.setNumColumns(length);
                        tags.setAdapter(tagsAdapter);
                        // Codes are requested only after the tags are laid out, which fixes the
                        // categories-then-codes order.
                        initCodes();
                    }
                });
            }

            @Override
            public void onError(String error) {
                initCategories();
            }
        });
    }

    public void loadCategory(String category){
        if(!category.equals("All")){
            final ArrayList<HashMap<String, Object>> output = new ArrayList<HashMap<String, Object>>();
            for(HashMap<String, Object> map : codesArray){
                // Each entry's "categories" value is turned to text and parsed into a list of
                // strings; the entry is kept when that list contains the tag name exactly.
                if(JsonManager.toStringArrayList(map.get("categories").toString()).contains(category))
                    output.add(map);
            }
            new ThreadLoader(new Runnable() {
                @Override
                public void run() {
                    codesAdapter = new CodesAdapter(output, getActivity());
                }
            }, new Runnable() {
                @Override
                public void run() {
                    codes.setAdapter(codesAdapter);
                }
            });
        }else{
            new ThreadLoader(new Runnable() {
                @Override
                public void run() {
                    // The "All" branch rebuilds the adapter from the stored full list, dropping
                    // any earlier tag filter.
                    codesAdapter = new CodesAdapter(codesArray, getActivity());
                }
            }, new Runnable() {
                @Override
                public void run() {
                    codes.setAdapter(codesAdapter);
                }
            });
        }
    }


    public void search(CharSequence text){
        try{
            // Before the first load codesAdapter is null; the resulting exception is caught and
            // printed, so early searches have no effect.
            codesAdapter.getFilter().filter(text);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
