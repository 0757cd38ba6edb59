package com.appbrain.b;

/**
 * Runs once the wait for loaders still loading after the waterfall ran out is over: with nothing
 * loaded by then, the request ends in NO_FILL.
 */
final class d$5 implements Runnable {
  private final d controller;

  d$5(d controller) {
    this.controller = controller;
  }

  @Override
  public void run() {
    if (!controller.k && controller.h_3.a() == null) {
      controller.e();
    }
  }
}
