/*
 * Forwards a network identifier to native Hydra through NativeNW and does nothing while the
 * library is not loaded, so calls made before LoadLibTask has run are dropped.
 */
package app.vpn.hydra;

import com.anchorfree.hdr.AFHydra;
import com.anchorfree.hdr.HydraLibLoader;

import java.util.concurrent.Callable;

public final class NotifyNetworkTask implements Callable {
    public final HydraTransport owner;
    /**
     * Holds the constructor's networkType argument.
     */
    public final int networkId;

    public NotifyNetworkTask(HydraTransport hydraTransport, int networkType) {
        this.owner = hydraTransport;
        this.networkId = networkType;
    }

    @Override
    public final Object call() {
        if (HydraLibLoader.isLibLoaded()) {
            owner.log("Notify network");
            AFHydra.NativeNW(networkId);
        }
        return null;
    }
}
