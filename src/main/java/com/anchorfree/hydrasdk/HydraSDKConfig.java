package com.anchorfree.hydrasdk;

import app.hydra.core.SdkConfigBuilder;

import java.util.Map;
import java.util.Set;

/**
 * The SDK's settings, as the {@link SdkConfigBuilder} left them.
 */
public class HydraSDKConfig {
    /**
     * The maps are the builder's own instances, not copies, so later changes to them show through
     * here.
     */
    public final String serviceClassName;
    public final Map<String, String> extras;
    public final boolean telemetryEnabled;
    public final boolean debugMode;
    public final boolean logEnabled;
    public final Map<String, Set<String>> permissions;
    public final Class<?> patcher;

    public HydraSDKConfig(SdkConfigBuilder builder) {
        this.serviceClassName = builder.serviceClassName;
        this.extras = builder.extras;
        this.telemetryEnabled = builder.telemetryEnabled;
        this.debugMode = builder.debugMode;
        this.logEnabled = builder.logEnabled;
        this.permissions = builder.permissions;
        this.patcher = builder.patcher;
    }

    /**
     * The ConfigPatcher class, built with a Context, that gets the last word on each config.
     */
    public Class<?> getPatcher() {
        return patcher;
    }
}
