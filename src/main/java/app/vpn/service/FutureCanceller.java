package app.vpn.service;

import app.hydra.concurrent.CompletionSource;

import java.util.concurrent.ScheduledFuture;

public final class FutureCanceller implements Runnable {
  public final ScheduledFuture future;
  public final CompletionSource monitor;

  @Override
  public final void run() {
    // Passing true interrupts the task if it is already running. The monitor is completed even
    // when there was nothing to cancel.
    future.cancel(true);
    monitor.complete();
  }

  public FutureCanceller(ScheduledFuture future, CompletionSource monitor) {
    this.future = future;
    this.monitor = monitor;
  }
}
