// Stand-in for the AppBrain SDK: the loaders of one request, at most one of them running.
package com.appbrain.b;

import java.util.ArrayList;
import java.util.List;

public final class e {
    private final List<c> loaders = new ArrayList<>();

    public void a(c loader) {
        loaders.add(loader);
    }

    /** The loaded loader, or null. */
    public c a() {
        for (c loader : loaders)
            if (loader.state == c.LOADED)
                return loader;
        return null;
    }

    /** Whether a loader is loaded, so the walk stops. */
    public boolean b() {
        return a() != null;
    }

    /** Whether a loader is still loading. */
    public boolean c() {
        for (c loader : loaders)
            if (loader.state == c.LOADING)
                return true;
        return false;
    }

    /** Ends every loader. */
    public void f() {
        for (c loader : loaders)
            loader.e();
    }
}
