// Stand-in for the AppBrain SDK's reporting: it gives request ids and keeps each report as a line.
package com.appbrain.b;

import com.appbrain.a_2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class i {
    private static final i instance = new i();
    public final List<String> reports = new CopyOnWriteArrayList<>();
    private int requests;

    public static i a() {
        return instance;
    }

    public synchronized String a(a_2 zone, com.appbrain.h.c.a.a_2 type) {
        return zone + "/" + type + "/" + ++requests;
    }

    public void a(String requestId) {
        reports.add(requestId + " no fill");
    }

    public void a(String requestId, String network, h reason) {
        reports.add(requestId + " " + network + " " + reason);
    }

    public void b(String requestId) {
        reports.add(requestId + " shown");
    }
}
