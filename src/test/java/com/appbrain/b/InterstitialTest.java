/*
 * Tests the interstitial path under Robolectric. Each test registers two adapters by name, gives a
 * named zone a waterfall of entries, gets a d from d.a for a resumed activity and calls a() on it.
 * It then waits until the listener reports an error or controller.loaders.b() holds. The
 * assertions read three records: the errors list, which the listener fills; the events list, which
 * adapter b() fills; and the reports kept by i.a(). The tests expect b() on the d to return true
 * once for a loaded ad and false afterwards.
 */
package com.appbrain.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.appbrain.a_2;
import com.appbrain.d.a.f;
import com.appbrain.i_2;
import com.callazo.ip_tvfreedom.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    private final List<i_2.a> errors = new ArrayList<>();
    /**
     * A method reference onto errors, so every error the listener gets becomes one list element,
     * in arrival order.
     */
    private final i_2 listener = errors::add;
    /**
     * setup() takes the activity through create, start and resume, so it is live when loading
     * begins.
     */
    private final ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
    private final List<String> events = new ArrayList<>();

    /** An adapter that loads, or fails with NO_FILL, at once. */
    private a.b adapter(final boolean loads) {
        return new a.b() {
            c loader;

            // Keeps the loader so that a() can call c() on it later, and answers synchronously
            // inside this call, with either a() or a(h.NO_FILL).
            public void a(Activity activity, f entry, boolean first, c loader) {
                this.loader = loader;
                if (loads) loader.a(); else loader.a(h.NO_FILL);
            }

            // Returns true in every case, after calling c() on the loader stored by the first
            // method.
            public boolean a() {
                loader.c();
                return true;
            }

            // The third test expects exactly one such entry after two c() calls on the same d.
            public void b() {
                events.add("destroyed");
            }
        };
    }

    /**
     * Both names are registered again on every call, so one test can load more than one zone.
     */
    private d load(String zoneName, f... waterfall) throws InterruptedException {
        a.a("fails", adapter(false));
        a.a("loads", adapter(true));
        a_2 zone = new a_2(zoneName);
        g.a().b(zone, Arrays.asList(waterfall));
        d controller = d.a(activity.get(), zone, listener);
        controller.a();
        // waitFor returns quietly after about 10 s, so a load that never ends shows up as a failed
        // assertion below rather than as a hang.
        Launch.waitFor(() -> !errors.isEmpty() || controller.loaders.b());
        return controller;
    }

    @Test
    public void withoutWaterfallListenerGetsNoFill() throws Exception {
        d controller = load("empty");
        assertEquals(Arrays.asList(i_2.a.NO_FILL), errors);
        assertFalse(controller.b());
    }

    @Test
    public void waterfallSkipsMissingAdapterAndFailureThenShowsLoadedAd() throws Exception {
        d controller = load("three", new f("none"), new f("fails"), new f("loads"));
        List<String> reports = i.a().reports;
        // Reads from the end of the list: the missing adapter's report is second to last and the
        // failing one's is last, so the waterfall is tried in order before "loads" succeeds.
        assertTrue(reports.get(reports.size() - 2).endsWith(" none ADAPTER_NOT_FOUND"));
        assertTrue(reports.get(reports.size() - 1).endsWith(" fails NO_FILL"));
        assertTrue(controller.b());
        assertTrue(reports.get(reports.size() - 1).endsWith(" shown"));
        // A second b() must return false: one loaded ad is shown only once.
        assertFalse(controller.b());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void closedControllerOrDestroyedActivityShowsNothing() throws Exception {
        d closed = load("closed", new f("loads"));
        // c() is called twice, yet events must hold a single "destroyed", so the second call must
        // not reach the adapter again.
        closed.c();
        closed.c();
        assertFalse(closed.b());
        assertEquals(Arrays.asList("destroyed"), events);

        d watched = load("watched", new f("loads"));
        // Destroying the activity after a successful load must also leave b() returning false.
        activity.pause().stop().destroy();
        assertFalse(watched.b());
    }
}
