/*
 * Wraps one private SharedPreferences file, "SSD", in static int and string accessors shared by
 * every Prefs instance. Each accessor opens the file lazily on first use. setContext must be
 * called before that, as init reads appContext.
 */
package com.callazo.ip_tvfreedom;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    private static SharedPreferences prefs = null;
    private static SharedPreferences.Editor editor = null;
    private static Context appContext = null;


    public static int getInt(String pref) {
        if (prefs == null) {
            init();
        }
        // Missing int keys read as 0.
        return prefs.getInt(pref,0);
    }

    /**
     * One editor is reused, and each put commits synchronously, so the value is stored by the time
     * put returns.
     */
    public static void init() {
        prefs = appContext.getSharedPreferences("SSD", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static void setContext(Context con) {
        appContext = con;
    }

    public static void putInt(String pref, int val) {
        if (prefs == null) {
            init();
        }
        editor.putInt(pref, val);
        editor.commit();
    }

     public static void putString(String pref, String val) {
        if (prefs == null) {
            init();
        }
        editor.putString(pref, val);
        editor.commit();
    }

    public static String getString(String pref) {
        if (prefs == null) {
            init();
        }
        return prefs.getString(pref,"");
    }

}
