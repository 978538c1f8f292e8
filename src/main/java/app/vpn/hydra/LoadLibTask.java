/*
 * Loads the Hydra native library with the application context, then calls onLibraryLoaded on each
 * registered StatusListener on the same thread, and always returns null.
 */
package app.vpn.hydra;

import com.anchorfree.hdr.HydraLibLoader;

import d.d.b.callback.StatusListener;

import java.util.concurrent.Callable;

public final class LoadLibTask implements Callable {
    public final HydraTransport owner;

    public LoadLibTask(HydraTransport owner) {
        this.owner = owner;
    }

    @Override
    public final Object call() {
        HydraLibLoader.loadLibrary(owner.context.getApplicationContext());
        for (StatusListener listener : owner.listeners) {
            listener.onLibraryLoaded();
        }
        return null;
    }
}
