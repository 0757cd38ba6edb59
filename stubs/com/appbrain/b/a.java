// Stand-in for the AppBrain SDK: the adapters of the ad networks. None is here unless a test's own
// call registers one.
package com.appbrain.b;

import android.app.Activity;

import com.appbrain.d.a.f;

import java.util.HashMap;
import java.util.Map;

public final class a {
    /** An ad network's adapter; it reports to the loader through c's a(), a(h), c() and d(). */
    public interface b {
        void a(Activity activity, f entry, boolean first, c loader);

        /** Shows the loaded ad, and says whether it did. */
        boolean a();

        void b();
    }

    private static final Map<String, b> adapters = new HashMap<>();

    public static void a(String network, b adapter) {
        adapters.put(network, adapter);
    }

    public static b a(f entry) {
        return adapters.get(entry.c());
    }
}
