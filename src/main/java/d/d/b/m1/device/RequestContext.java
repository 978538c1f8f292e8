package d.d.b.m1.device;

import android.content.Context;

import app.api.ResponseTag;

/**
 * Pairs the context and settings needed to build DeviceInfo off the main thread.
 */
public class RequestContext {
	public final Context context;
	public final ResponseTag settings;
	public RequestContext(Context context, ResponseTag settings) {
		this.context = context;
		this.settings = settings;
	}
}
