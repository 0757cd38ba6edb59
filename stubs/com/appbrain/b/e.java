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
        return find(c.LOADED);
    }

    /** Whether a loader is loaded, so the walk stops. */
    public boolean b() {
        return find(c.LOADED) != null;
    }

    /** Whether a loader is still loading. */
    public boolean c() {
        return find(c.LOADING) != null;
    }

    /** Ends every loader. */
    public void f() {
        for (c loader : loaders)
            loader.e();
    }

    private c find(int state) {
        for (c loader : loaders)
            if (loader.state == state)
                return loader;
        return null;
    }
}
