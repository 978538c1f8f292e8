package d.d.b.m1.device;

import android.content.Context;

import app.api.DeviceInfoSettings;

/**
 * Immutable pair of Context and settings that DeviceInfoTask reads to build DeviceInfo; the
 * settings must also be a StorageHolder.
 */
public class RequestContext {
	public final Context context;
	public final DeviceInfoSettings settings;
	public RequestContext(Context context, DeviceInfoSettings settings) {
		this.context = context;
		this.settings = settings;
	}
}
