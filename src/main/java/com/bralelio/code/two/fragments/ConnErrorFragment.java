/*
 * Inflates the fragment_conn_error layout and nothing else; it holds no state and no logic.
 */
package com.bralelio.code.two.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bralelio.code.two.R;

public class ConnErrorFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conn_error, parent, false);
    }

}
