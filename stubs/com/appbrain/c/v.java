// Stand-in for the AppBrain SDK: runs work off the main thread, one task after another.
package com.appbrain.c;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class v {
    private static final v instance = new v();
    private final Executor executor = Executors.newSingleThreadExecutor();

    public static v a() {
        return instance;
    }

    public void a(Runnable work) {
        executor.execute(work);
    }
}
