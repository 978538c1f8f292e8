package com.anchorfree.hdr;

import android.os.Bundle;

import app.vpn.hydra.HydraTransport;

/**
 * Stand-in for the native Hydra engine, which cannot be had here. It takes the config and reports
 * the tunnel up after a start, and down after a stop or when the network is lost, to the transport
 * that started it, as the engine would; it carries no traffic.
 */
public final class AFHydra {
    /** The config the engine runs with; null while it is stopped. */
    public static volatile String config;
    private static HydraTransport owner;

    private AFHydra() {
    }

    /**
     * Starts the engine with the config; the tunnel is reported up from the engine's thread.
     */
    public static synchronized void NativeA(Object callbackOwner, String hydraConfig, boolean fdMode,
                                            boolean bypass, boolean debug, Bundle startOptions,
                                            String nativeOptions) {
        config = hydraConfig;
        owner = (HydraTransport) callbackOwner;
        new Thread(owner::onTunnelUp, "hydra-stand-in").start();
    }

    /**
     * Takes a new config while running.
     */
    public static synchronized void NativeUpRu(String hydraConfig) {
        config = hydraConfig;
    }

    /**
     * A change of network: losing it (-1) takes the running tunnel down with error 181.
     */
    public static synchronized void NativeNW(int networkType) {
        HydraTransport transport = owner;
        if (networkType == -1 && transport != null) {
            config = null;
            owner = null;
            new Thread(() -> transport.onTunnelDown(181, "Network is lost"), "hydra-stand-in").start();
        }
    }

    /**
     * Stops the engine; the tunnel is reported down before this returns.
     */
    public static void NativeStop() {
        HydraTransport transport;
        synchronized (AFHydra.class) {
            transport = owner;
            config = null;
            owner = null;
        }
        if (transport != null) {
            transport.onTunnelDown(0, "Stopped");
        }
    }
}
