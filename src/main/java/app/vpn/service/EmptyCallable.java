/*
 * Shared stateless Callable whose call always returns null, reachable through INSTANCE.
 */
package app.vpn.service;

import java.util.concurrent.Callable;

public final class EmptyCallable implements Callable {

    public static final EmptyCallable INSTANCE = new EmptyCallable();

    @Override
    public final Object call() {
        return null;
    }
}
