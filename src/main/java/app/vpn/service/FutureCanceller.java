/*
 * Runnable that, when run, cancels a scheduled future (interrupting it if running) and then marks
 * the paired bolts task as cancelled.
 */
package app.vpn.service;

import bolts.TaskCompletionSource;

import java.util.concurrent.ScheduledFuture;

public final class FutureCanceller implements Runnable {
  public final ScheduledFuture future;
  public final TaskCompletionSource monitor;

  @Override
  public final void run() {
    future.cancel(true);
    // The call has no effect if the task has already completed.
    monitor.trySetCancelled();
  }

  public FutureCanceller(ScheduledFuture future, TaskCompletionSource monitor) {
    this.future = future;
    this.monitor = monitor;
  }
}
