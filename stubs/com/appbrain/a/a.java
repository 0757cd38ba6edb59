// Stand-in for the AppBrain SDK: watches one activity's life cycle for a listener; a() resumed,
// b() paused, c() destroyed.
package com.appbrain.a;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class a {
    public interface a_2 {
        void a();

        void b();

        void c();
    }

    /** Starts watching; the watcher returned is the one to hand to a(a_2) to stop. */
    public static a_2 a(Activity activity, a_2 listener) {
        Watcher watcher = new Watcher(activity, listener);
        activity.getApplication().registerActivityLifecycleCallbacks(watcher);
        return watcher;
    }

    public static void a(a_2 watcher) {
        Watcher w = (Watcher) watcher;
        w.activity.getApplication().unregisterActivityLifecycleCallbacks(w);
    }

    private static final class Watcher implements Application.ActivityLifecycleCallbacks, a_2 {
        final Activity activity;
        final a_2 listener;

        Watcher(Activity activity, a_2 listener) {
            this.activity = activity;
            this.listener = listener;
        }

        public void a() { listener.a(); }

        public void b() { listener.b(); }

        public void c() { listener.c(); }

        @Override
        public void onActivityResumed(Activity a) { if (a == activity) a(); }

        @Override
        public void onActivityPaused(Activity a) { if (a == activity) b(); }

        @Override
        public void onActivityDestroyed(Activity a) { if (a == activity) c(); }

        @Override
        public void onActivityCreated(Activity a, Bundle state) {}

        @Override
        public void onActivityStarted(Activity a) {}

        @Override
        public void onActivityStopped(Activity a) {}

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle state) {}
    }
}
