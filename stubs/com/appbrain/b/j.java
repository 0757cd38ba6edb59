// Stand-in for the AppBrain SDK: the cursor over a request's waterfall.
package com.appbrain.b;

import com.appbrain.d.a.f;

import java.util.Iterator;
import java.util.List;

public final class j {
    private Iterator<f> next;

    public void a(List<f> waterfall) {
        next = waterfall.iterator();
    }

    /** The next entry, or null once the waterfall has run out. */
    public f a() {
        return next != null && next.hasNext() ? next.next() : null;
    }
}
