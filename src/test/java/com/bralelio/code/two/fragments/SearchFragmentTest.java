package com.bralelio.code.two.fragments;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.bralelio.code.two.AccountSession;
import com.bralelio.code.two.R;
import com.bralelio.code.two.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Test
    public void findsRegisteredUserByName() {
        AccountSession.logIn("searcher@acct.test", "pw", "Searcher");
        Backend.addUser("someone@acct.test", "pw", "Zanzibar Quill");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AHBottomNavigation) activity.findViewById(R.id.bottomnav)).setCurrentItem(1);
        Backend.await(() -> {
            RecyclerView list = activity.findViewById(R.id.users);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 1;
        });
        RecyclerView users = activity.findViewById(R.id.users);

        EditText query = (EditText) ((ViewGroup) MainActivity.searchView.getChildAt(0)).getChildAt(0);
        query.setText("zanzibar");
        Backend.await(() -> users.getAdapter().getItemCount() == 1 && users.getChildCount() == 1);
        assertEquals("Zanzibar Quill", ((TextView) users.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }
}
