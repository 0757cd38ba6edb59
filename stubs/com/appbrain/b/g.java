// Stand-in for the AppBrain ad server: it answers a zone's waterfall. The server can't be had
// here, so a zone has none unless a test's own call sets one with b().
package com.appbrain.b;

import com.appbrain.a_2;
import com.appbrain.d.a.f;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class g {
    public interface a {
        void a(List<f> waterfall);
    }

    private static final g instance = new g();
    private final Map<a_2, List<f>> waterfalls = new ConcurrentHashMap<>();

    public static g a() {
        return instance;
    }

    public void a(a_2 zone, com.appbrain.h.c.a.a_2 type, a callback) {
        List<f> waterfall = waterfalls.get(zone);
        callback.a(waterfall == null ? Collections.<f>emptyList() : waterfall);
    }

    public void b(a_2 zone, List<f> waterfall) {
        waterfalls.put(zone, waterfall);
    }
}
