package app.ucr.core.plugin;

import app.ucr.gpr.ConfigFetchTask;
import app.ucr.gpr.GprConfiguration;
import app.ucr.gpr.GprConfigurator;
import app.ucr.gpr.ProbeCallback;

import com.northghost.ucr.UCRService;

/**
 * A plugin that first finds where to report. The GPR configurator takes the report configuration
 * from its cache, or fetches it from the config URL and probes its domains; the report URL found
 * is handed to {@link #report} on the service's executor.
 */
public abstract class GprPlugin extends UcrPlugin {

    public GprConfigurator configurator;

    @Override
    public void process(final UCRService service) {
        // Built once, on the first run, and kept; later changes to the settings do not reach it.
        if (configurator == null) {
            // The settings carry the config URL in deviceId (TelemetryTracker's ConfigParams); the
            // "ucr.config.url" system property replaces it, so that runs point it at this machine.
            String configUrl = System.getProperty("ucr.config.url", client.settings.deviceId);
            configurator = new GprConfigurator(client.settings.trackingId, configUrl, client.store, client.settings.primaryDomains);
        }
        if (configurator.activeProbe != null) {
            // A probe is in flight; it reports for this run too.
            return;
        }
        ProbeListener listener = new ProbeListener() {
            @Override
            public void onSuccess(final String reportUrl, GprConfiguration config) {
                // Moved onto the service's executor, away from the thread that delivered the
                // result.
                service.executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        report(service, reportUrl);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                // Only logged: this run reports nothing, and the next run tries again.
                GprConfigurator.LOG.warn("No report URL: " + e);
            }
        };
        GprConfiguration cached = configurator.getCachedConfig();
        // A cached configuration skips the fetch; otherwise the fetch runs on the configurator's
        // executor, so process returns at once.
        if (cached != null) {
            configurator.provideCachedConfiguration(cached, listener);
        } else {
            configurator.executor.submit(new ConfigFetchTask(configurator, service, listener));
        }
    }

    /**
     * Does the plugin's work against the report URL; runs on the service's executor.
     */
    public abstract void report(UCRService service, String reportUrl);

    /**
     * Hears where the GPR configurator found the report URL, or why it found none.
     */
    public interface ProbeListener extends ProbeCallback {

        void onSuccess(String reportUrl, GprConfiguration config);

        void onFailure(Exception e);
    }
}
