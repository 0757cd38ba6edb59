package com.appbrain.b;

import android.app.Activity;
import android.util.Log;

import com.appbrain.a.bi;
import com.appbrain.a_2;
import com.appbrain.c.v;
import com.appbrain.d.a.f;
import com.appbrain.i_2;

import java.util.List;

/**
 * Drives one interstitial request: it walks a waterfall of ad entries, keeps at most one loader
 * running in loaders, and once closed is set it no longer shows anything.
 */
public class d {
  static final String TAG = "d";

    boolean closed;
  final j waterfall = new j();
  final e loaders = new e();
  boolean waitScheduled;
  boolean firstLoad = true;
  final Activity activity;
  final a_2 zone;
  final String adId;
  final i_2 listener;

   private final com.appbrain.a.a.a_2 watcher;

   private d(Activity activity, a_2 zone, String adId, i_2 listener) {
    this.activity = activity;
    this.zone = zone;
    this.adId = adId;
    this.listener = listener;
    watcher = com.appbrain.a.a.a(activity, new com.appbrain.a.a.a_2() {
      @Override
      public void a() {
      }

      @Override
      public void b() {
      }

      @Override
      public void c() {
        d.this.c();
      }
    });
  }

  public static d a(Activity activity, a_2 zone, i_2 listener) {
    String adId = i.a().a(zone, com.appbrain.h.c.a.a_2.INTERSTITIAL);
    return new d(activity, zone, adId, listener);
  }

  static void requestWaterfall(d controller) {
    new StringBuilder("Interstitial request for: ").append(controller.zone);
    g.a().a(controller.zone, com.appbrain.h.c.a.a_2.INTERSTITIAL, new WaterfallCallback(controller));
  }

  /**
   * Reports NO_FILL to the listener only after c() has scheduled the shutdown.
   */
  final void e() {
    i.a().a(adId);
    c();
    listener.a(i_2.a.NO_FILL);
  }

  // Starts loading the next waterfall entry that has an adapter.
  static void loadNext(d controller) {
    // Entries without an adapter are logged as ADAPTER_NOT_FOUND and skipped. The loop stops after
    // one loader is started.
    while (!controller.loaders.b()) {
      com.appbrain.d.a.f entry = controller.waterfall.a();
      if (entry == null) {
        if (controller.loaders.c()) {
          // waitScheduled makes sure the delayed retry is scheduled at most once per controller.
          // The delay is read from configuration and defaults to 10000 ms.
          if (!controller.waitScheduled) {
            controller.waitScheduled = true;
            bi.a();
            long delay = bi.a("medinwati", 10000L);
            com.appbrain.c.e.a(new NoFillCheck(controller), delay);
          }
          return;
        }
        controller.e();
        return;
      }
      new StringBuilder("Loading interstitial from waterfall for: ").append(entry);
      a.b adapter = a.a(entry);
      if (adapter != null) {
        c loader = new c(controller.activity, adapter, entry, new LoaderListener(controller, entry));
        controller.loaders.a(loader);
        loader.a(controller.firstLoad);
        break;
      }
      i.a().a(controller.adId, entry.c(), h.ADAPTER_NOT_FOUND);
    }
  }

  static boolean markShown(d controller) {
    controller.closed = true;
    return true;
  }

  static boolean markDismissed(d controller) {
    controller.firstLoad = false;
    return false;
  }

  public final void a() {
    v.a().a(new Runnable() {
      @Override
      public void run() {
        d.requestWaterfall(d.this);
      }
    });
  }

  /**
   * Try to show the interstitial.
   * @return Whether the interstitial was shown successfully.
   */
  public final boolean b() {
    // Once the controller is closed, an interstitial is never shown again.
    if (closed) {
      return false;
    }
    c loader = loaders.a();
    if (loader == null) {
      return false;
    }
    boolean result = loader.b();
    if (result) {
      i.a().b(adId);
    }
    return result;
  }

  public final void c() {
    com.appbrain.c.e.b(new Runnable() {
      @Override
      public void run() {
        // This guard makes closing idempotent: repeated c() calls tear down loaders and watcher
        // only once.
        if (closed) {
          return;
        }
        closed = true;
        loaders.f();
        com.appbrain.a.a.a(watcher);
      }
    });
  }

  /**
   * Gets the zone's waterfall from g and starts the walk on the main thread; a closed controller
   * ignores it.
   */
  static final class WaterfallCallback implements g.a {
    private final d controller;

    WaterfallCallback(d controller) {
      this.controller = controller;
    }

    @Override
    public void a(final List<f> waterfall) {
      com.appbrain.c.e.b(new Runnable() {
        @Override
        public void run() {
          if (controller.closed) {
            return;
          }
          controller.waterfall.a(waterfall);
          d.loadNext(controller);
        }
      });
    }
  }

  /**
   * Runs once the wait for loaders still loading after the waterfall ran out is over: with nothing
   * loaded by then, the request ends in NO_FILL.
   */
  static final class NoFillCheck implements Runnable {
    private final d controller;

    NoFillCheck(d controller) {
      this.controller = controller;
    }

    @Override
    public void run() {
      if (!controller.closed && controller.loaders.a() == null) {
        controller.e();
      }
    }
  }

  /**
   * Gets one waterfall entry's loader results: a failure is reported and the walk goes on; once the
   * ad is shown the controller shows nothing more, and once it is dismissed later loads are no
   * longer the first.
   */
  static final class LoaderListener {
    private final d controller;
    private final f entry;

    LoaderListener(d controller, f entry) {
      this.controller = controller;
      this.entry = entry;
    }

    /** Loaded: b() can show it now. */
    void a() {
      Log.d(d.TAG, "Interstitial loaded from: " + entry);
    }

    /** Failed for the given reason. */
    void a(h reason) {
      i.a().a(controller.adId, entry.c(), reason);
      if (!controller.closed) {
        d.loadNext(controller);
      }
    }

    /** Shown. */
    void b() {
      d.markShown(controller);
    }

    /** Dismissed. */
    void c() {
      d.markDismissed(controller);
    }
  }
}
