package app.hydra.core;

import com.anchorfree.hydrasdk.HydraSDKConfig;

import app.vpn.hydra.SdkServiceImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Use this class to provide configuration data on start.
 * The proper use case is using the methods chaining call
 * {@code HydraSDKConfig config = new SdkConfigBuilder()
 * .setDebugMode(true)
 * .build()
 * }
 */

public class SdkConfigBuilder {

    /**
     * The service class defaults to SdkServiceImpl.
     */
    public String serviceClassName;
    public Map<String, String> extras;
    public boolean telemetryEnabled;
    public boolean debugMode;
    public boolean logEnabled;
    public Map<String, Set<String>> permissions;
    public Class<? extends ConfigPatcher> patcher;

    /**
     * Constructs a new builder
     */
    public SdkConfigBuilder() {
        serviceClassName = SdkServiceImpl.class.getName();
        extras = new HashMap<String, String>();
        // Telemetry, debug mode and logging all start enabled, so a caller must turn each one off
        // explicitly.
        telemetryEnabled = true;
        debugMode = true;
        logEnabled = true;
        permissions = new HashMap<String, Set<String>>();
    }

    /**
     * The builder is handed over as is, so later changes to it may reach the config.
     */
    public HydraSDKConfig build() {
        return new HydraSDKConfig(this);
    }

    /**
     * Sets the debug mode flag.
     *
     * @param debugMode the debug mode flag
     * @return this builder
     */
    public SdkConfigBuilder setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    /**
     * Sets the log enabled flag.
     * @param log the log enabled flag
     * @return this builder
     */
    public SdkConfigBuilder setLogEnabled(boolean log) {
        this.logEnabled = log;
        return this;
    }

    /**
     * Sets the telemetry enabled flag.
     *
     * @param enabled the telemetry enabled flag
     * @return this builder
     */
    public SdkConfigBuilder setTelemetryEnabled(boolean enabled) {
        this.telemetryEnabled = enabled;
        return this;
    }

}
