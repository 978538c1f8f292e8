/*
 * Runs on the handler's thread after a probe and turns its outcome into one listener call. A found
 * URL means success: the configuration is saved as JSON in the store, then onSuccess receives the
 * URL. With no URL, the error is logged and passed to onFailure. In both cases activeProbe is
 * cleared.
 */
package app.ucr.gpr;

import app.common.json.GsonHelper;
import app.ucr.core.plugin.GprPlugin.ProbeListener;

import java.util.List;
import java.util.Objects;

public class ProbeResultTask implements Runnable {

    public final String url;
    public final ProbeResultListener listener;
    public final List failedUrls;
    public final Exception error;

    public ProbeResultTask(ExecutorHolder probe, String url, ProbeResultListener callback, List failedDomains, Exception error) {
        this.url = url;
        this.listener = callback;
        this.failedUrls = failedDomains;
        this.error = error;
    }

    @Override
    public void run() {
        // A non-null url is the first report URL that answered HTTP 200.
        if (url != null) {
            ProbeContext probe = (ProbeContext) listener;

            GprConfigurator configurator = probe.configurator;
            GprConfiguration config = probe.config;
            ProbeCallback callback = probe.listener;
            Objects.requireNonNull(configurator);
            Objects.requireNonNull(config);
            GsonHelper gsonHelper = new GsonHelper();
            // Saved before onSuccess, under the same storeKey and configUrl pair that
            // getCachedConfig reads.
            configurator.store.saveConfig(configurator.storeKey, configurator.configUrl, gsonHelper.toJson(config));
            ((ProbeListener) callback).onSuccess(url, config);
            configurator.activeProbe = null;
        } else {
            ProbeContext probe = (ProbeContext) listener;
            Objects.requireNonNull(probe);
            // error is null when there were no domains to try, so both the log and onFailure can
            // receive null.
            GprConfigurator.LOG.error(error);
            GprConfigurator configurator = probe.configurator;
            GprConfiguration config = probe.config;
            ProbeCallback listener = probe.listener;
            Objects.requireNonNull(configurator);
            Objects.requireNonNull(config);
            ((ProbeListener) listener).onFailure(error);
            configurator.activeProbe = null;
        }
    }
}
