/*
 * Observer for a config update that only writes to the log. complete writes a debug line; onError
 * writes a debug line and the exception's stack trace. The constructor argument is not kept.
 */
package app.hydra.core;

import android.util.Log;

import d.d.b.callback.ResponseObserver;
import app.vpn.status.HydraException;

public class LoggingConfigListener implements ResponseObserver {
    public LoggingConfigListener(RemoteFileListener l) {

    }

    @Override
    public void onError(HydraException ex) {
        Log.d("RemoteFileListener", "updateConfig error ");
        ex.printStackTrace();
    }

    @Override
    public void complete() {
        Log.d("RemoteFileListener", "updateConfig complete");
    }
}
