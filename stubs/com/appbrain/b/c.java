// Stand-in for the AppBrain SDK: one waterfall entry's loader. It keeps the entry's state and
// hands the adapter's reports to the controller's d.LoaderListener.
package com.appbrain.b;

import android.app.Activity;

import com.appbrain.d.a.f;

public final class c {
    static final int LOADING = 0, LOADED = 1, DONE = 2;
    private final Activity activity;
    private final a.b adapter;
    private final f entry;
    private final d.LoaderListener listener;
    int state = LOADING;

    public c(Activity activity, a.b adapter, f entry, d.LoaderListener listener) {
        this.activity = activity;
        this.adapter = adapter;
        this.entry = entry;
        this.listener = listener;
    }

    public void a(boolean first) {
        adapter.a(activity, entry, first, this);
    }

    public boolean b() {
        return state == LOADED && adapter.a();
    }

    /** Loaded. */
    public void a() {
        state = LOADED;
        listener.a();
    }

    /** Failed. */
    public void a(h reason) {
        state = DONE;
        listener.a(reason);
    }

    /** Shown. */
    public void c() {
        state = DONE;
        listener.b();
    }

    /** Dismissed. */
    public void d() {
        listener.c();
    }

    void e() {
        state = DONE;
        adapter.b();
    }
}
