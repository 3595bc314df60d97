/*
 * Static slots for a shared context, activity and fragment manager; each is null until some code
 * assigns it.
 */
package com.bralelio.code.two.containers;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

public class ContextContainer
{
    public static Context context;
    public static Activity activity;
    public static FragmentManager fragmentManager;
}
