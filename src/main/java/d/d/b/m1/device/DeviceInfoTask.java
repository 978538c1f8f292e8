/*
 * Builds a DeviceInfo from the request context inside run and hands the outcome to the callback
 * through a main-looper Handler. Either outcome therefore reaches the callback on the main thread,
 * whichever thread executes the task. Success posts the instance to onSuccess. An Exception from
 * construction, such as ClassCastException for settings that are not a StorageHolder, is wrapped
 * in BaseHydraException and posted through ErrorNotifier to onError.
 */
package d.d.b.m1.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.api.DataCallback;
import app.api.DeviceInfoSettings;
import app.vpn.status.BaseHydraException;

public class DeviceInfoTask implements Runnable {
	public final RequestContext requestContext;
	public final DataCallback callback;
	public final Handler mainHandler;
	
	public DeviceInfoTask(RequestContext requestContext, DataCallback callback) {
		this.requestContext = requestContext;
		this.callback = callback;
		mainHandler = new Handler(Looper.getMainLooper());
	}
	
	@Override public void run() {
		try {
			Context context = requestContext.context;
			DeviceInfoSettings settings = requestContext.settings;
			final DeviceInfo deviceInfo = new DeviceInfo(context, settings);
			mainHandler.post(new Runnable() {
				@Override public void run() {
					callback.onSuccess(deviceInfo);
				}
			});
		} catch (final Exception e) {
			final BaseHydraException error = new BaseHydraException(e);
			mainHandler.post(new ErrorNotifier(this, error));
		}
	}
	
}
