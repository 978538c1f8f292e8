/*
 * Continuation that runs once the service task is done. It serializes the whole ConfigParams to
 * JSON under "extra_settings" in a Bundle and sends it to the service as a command whose string is
 * trackingId.
 */
package app.ucr.core;

import android.os.Bundle;

import app.common.json.GsonHelper;
import bolts.Continuation;
import bolts.Task;

public class SendSettingsAction implements Continuation<UcrServiceApi, Object> {
    public final ConfigParams settings;

    public SendSettingsAction(ServiceSourceHolder serviceSource, ConfigParams settings) {
        this.settings = settings;
    }

    @Override
    public Object then(Task<UcrServiceApi> serviceSource) throws Exception {
        Bundle bundle = new Bundle();
        GsonHelper helper = new GsonHelper();
        bundle.putString("extra_settings", helper.toJson(settings));
        serviceSource.getResult().sendCommand(settings.trackingId, bundle);
        return null;
    }
}
