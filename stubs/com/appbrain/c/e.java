// Stand-in for the AppBrain SDK: runs work on the main thread, now or after a delay.
package com.appbrain.c;

import android.os.Handler;
import android.os.Looper;

public final class e {
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void a(Runnable work, long delayMillis) {
        main.postDelayed(work, delayMillis);
    }

    /** Runs the work at once on the main thread, else posts it there. */
    public static void b(Runnable work) {
        if (Looper.myLooper() == Looper.getMainLooper())
            work.run();
        else
            main.post(work);
    }
}
