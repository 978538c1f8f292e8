package d.d.b.m1.device;

import app.vpn.status.BaseHydraException;

/**
 * Delivers the error of a task to its callback.
 */
public class ErrorNotifier implements Runnable {
	/**
	 * Only the task's callback is used.
	 */
	public final DeviceInfoTask task;
	public final BaseHydraException error;
	
	public ErrorNotifier(DeviceInfoTask task, BaseHydraException error) {
		this.task = task;
		this.error = error;
	}
	@Override public void run() {
		// Runs on whatever thread posts it; DeviceInfoTask posts it to the main thread.
		task.callback.onError(error);
	}
}
