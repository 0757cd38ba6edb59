/*
 * Holds an app-wide Context and a label in static fields; getContext returns null until setContext
 * has been called.
 */
package com.callazo.ip_tvfreedom;

import android.content.Context;

public class AppGlobals {
    private static Context context = null;
    private static String label;

    public static Context getContext() {
        return context;
    }

     public static void setContext(Context con) {
        context = con;
    }

    public static void setLabel(String s)
    {
        label = s;
    }
    public static String getLabel()
    {
        return label;
    }

}
