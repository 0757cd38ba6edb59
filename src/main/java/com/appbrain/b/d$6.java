package com.appbrain.b;

import android.util.Log;

import com.appbrain.d.a.f;

/**
 * Gets one waterfall entry's loader results: a failure is reported and the walk goes on; once the
 * ad is shown the controller shows nothing more, and once it is dismissed later loads are no
 * longer the first.
 */
final class d$6 {
  private final d controller;
  private final f entry;

  d$6(d controller, f entry) {
    this.controller = controller;
    this.entry = entry;
  }

  /** Loaded: b() can show it now. */
  void a() {
    Log.d(d.a_4, "Interstitial loaded from: " + entry);
  }

  /** Failed for the given reason. */
  void a(h reason) {
    i.a().a(controller.f, entry.c(), reason);
    if (!controller.k) {
      d.access$700(controller);
    }
  }

  /** Shown. */
  void b() {
    d.access$800(controller);
  }

  /** Dismissed. */
  void c() {
    d.access$1200(controller);
  }
}
