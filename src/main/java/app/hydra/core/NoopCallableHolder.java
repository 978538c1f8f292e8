/*
 * Callable kept as one shared instance; its call does no work and always returns null.
 */
package app.hydra.core;

import com.anchorfree.hydrasdk.HydraSdk;

import app.vpn.logging.Logger;

import java.util.concurrent.Callable;

public final class NoopCallableHolder implements Callable {
    public static final NoopCallableHolder instance;

    static {
        instance = new NoopCallableHolder();
    }

    @Override
    public final Object call() {
        Logger logger = HydraSdk.logger;
        return null;
    }
}
