/*
 * Lets a TrafficStats ResultListener feed a ProgressCallback.
 */
package app.hydra.core;

import d.d.b.callback.ProgressCallback;
import d.d.b.callback.ResultListener;
import app.vpn.status.HydraException;
import app.vpn.service.TrafficStats;

/**
 * Adapts traffic statistics results into progress callbacks of bytes received and sent.
 */
public final class StatsCallbackAdapter implements ResultListener {
	public final ProgressCallback progressCallback;

	public StatsCallbackAdapter(ProgressCallback progressCallback) {
		this.progressCallback = progressCallback;
	}

	@Override
	public void onResult(Object obj) {
		TrafficStats stats = (TrafficStats) obj;
		this.progressCallback.onProgress(stats.bytesRx, stats.bytesTx);
	}

	@Override
	public void onError(HydraException exception) {
		// A failed stats query is reported as zero bytes both ways rather than as an error, so the
		// callback cannot tell it from a tunnel that moved no data.
		this.progressCallback.onProgress(0, 0);
	}
}
