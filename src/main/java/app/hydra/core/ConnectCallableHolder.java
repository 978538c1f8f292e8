/*
 * Callable kept as a single shared instance. Each call builds a new ProtectedDnsResolver backed by
 * a fresh HydraSocketProtector, so no resolver is reused between calls.
 */
package app.hydra.core;

import com.anchorfree.hydrasdk.HydraSdk;

import app.connectivity.probe.ProtectedDnsResolver;
import app.vpn.logging.Logger;

import java.util.concurrent.Callable;

public final class ConnectCallableHolder implements Callable {
    public static final ConnectCallableHolder instance;

    static {
        instance = new ConnectCallableHolder();
    }

    @Override
    public final Object call() {
        Logger logger = HydraSdk.logger;
        return new ProtectedDnsResolver(new HydraSocketProtector());
    }
}
