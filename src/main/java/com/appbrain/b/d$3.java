package com.appbrain.b;

import com.appbrain.d.a.f;

import java.util.List;

/**
 * Gets the zone's waterfall from g and starts the walk on the main thread; a closed controller
 * ignores it.
 */
final class d$3 implements g.a {
  private final d controller;

  d$3(d controller) {
    this.controller = controller;
  }

  @Override
  public void a(final List<f> waterfall) {
    com.appbrain.c.e.b(new Runnable() {
      @Override
      public void run() {
        if (controller.k) {
          return;
        }
        controller.d_3.a(waterfall);
        d.access$700(controller);
      }
    });
  }
}
