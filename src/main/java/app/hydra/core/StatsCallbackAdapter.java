package app.hydra.core;

import d.d.b.callback.ProgressCallback;
import d.d.b.callback.ResultListener;
import app.vpn.status.HydraException;
import app.vpn.service.TrafficStats2;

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
		TrafficStats2 stats = (TrafficStats2) obj;
		this.progressCallback.onProgress(stats.bytesRx, stats.bytesTx);
	}

	@Override
	public void onError(HydraException exception) {
		this.progressCallback.onProgress(0, 0);
	}
}
