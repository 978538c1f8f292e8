/*
 * Coordinates the report configuration, keeping the config URL, the store and key used for
 * caching, and the primary domains. probe starts a DomainProbeTask for a fetched configuration.
 * The result returns on the main thread through ProbeContext and ProbeResultTask, which cache the
 * config and clear activeProbe. getCachedConfig and provideCachedConfiguration serve a stored
 * configuration without probing.
 */
package app.ucr.gpr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.common.json.GsonHelper;
import app.vpn.logging.Logger;
import app.ucr.core.TrackingStore;
import app.ucr.core.plugin.GprPlugin.ProbeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GprConfigurator {

    public static final Logger LOG = new Logger("GPRConfigurator");

    public final Set<String> primaryDomains;

    public String configUrl;

    public final String storeKey;
    public final TrackingStore store;
    public final ExecutorService executor;

    /**
     * Set when a probe starts and cleared by ProbeResultTask when it reports, so a non-null value
     * means a probe is in flight.
     */
    public ExecutorHolder activeProbe;

    public GprConfigurator(String storeKey, String configUrl, TrackingStore store, Set<String> primaryDomains) {
        // Each configurator gets its own single-thread executor, separate from the shared
        // ExecutorHolder.EXECUTOR that probe uses.
        this.executor = Executors.newSingleThreadExecutor();
        this.storeKey = storeKey;
        this.configUrl = configUrl;
        this.store = store;
        this.primaryDomains = primaryDomains;
    }

    /**
     * Called from ConfigFetchTask on its worker thread. It only schedules the probe and returns at
     * once.
     */
    public static void probe(GprConfigurator request, Context context, GprConfiguration config, ProbeCallback listener) {
        Objects.requireNonNull(request);
        Logger.printer.debug(LOG.tag, "probeConfiguration");
        // A config that failed to download or parse arrives as null and is reported at once,
        // without setting activeProbe.
        if (config == null) {
            Logger.printer.debug(LOG.tag, "Unable to parse GPR configuration");
            ((ProbeListener) listener).onFailure(new RuntimeException("Unable to parse GPR configuration"));
            return;
        }

        request.activeProbe = new ExecutorHolder();


        ProbeContext callback = new ProbeContext(request, config, context, listener);
        // The configuration's report domains, probed in order.
        List<String> domains = new ArrayList<>(config.domains);
        domains.addAll(new ArrayList<String>());
        Handler handler;
        // Results are posted to the main looper, so the listener runs on the main thread.
        handler = new Handler(Looper.getMainLooper());

        // Queued behind any earlier probe on the shared executor.
        ExecutorHolder.EXECUTOR.execute(new DomainProbeTask(request.activeProbe, domains, config, handler, callback, request.primaryDomains));
    }

    /**
     * Reports a cached configuration straight to the listener without any network check.
     */
    public final void provideCachedConfiguration(final GprConfiguration config, final ProbeCallback listener) {
        Logger.printer.verbose(LOG.tag, "provideCachedConfiguration");
        List<String> failedDomains = new ArrayList<>();
        List<String> domains = new ArrayList<>(config.domains);
        if (!failedDomains.isEmpty()) {
            List<String> candidates = new ArrayList<>(domains);
            candidates.addAll(new ArrayList<String>());
            Iterator<String> iterator = candidates.iterator();
            String domain;
            do {
                if (!iterator.hasNext()) {
                    domain = null;
                    break;
                }
                domain = iterator.next();
            } while (failedDomains.contains(domain));
            String selected = domain == null ? candidates.get(0) : domain;
            Logger.printer.debug(LOG.tag, "configurationObtained");
            String url = "https://${domain}/api/report/${report_name}".replace("${domain}", selected)
                .replace("${report_name}", null);
            ((ProbeListener) listener).onSuccess(url, config);
            return;
        }
        // The first report domain is used; with none, the primary-domains failure below is reported.
        if (!domains.isEmpty()) {
            String url = "https://${domain}/api/report/${report_name}".replace("${domain}", domains.get(0))
                .replace("${report_name}", config.reportName);
            Logger.printer.verbose(LOG.tag, "configurationObtained");
            ((ProbeListener) listener).onSuccess(url, config);
        } else {
            Logger.printer.debug(LOG.tag, "Primary domains empty");
            ((ProbeListener) listener).onFailure(new IllegalArgumentException("Primary domains empty"));
        }
    }

    /**
     * Reads the cached JSON for storeKey and parses it. Returns null when the store gives null.
     */
    public final GprConfiguration getCachedConfig() {
        Logger.printer.verbose(LOG.tag, "getCachedConfig");
        // configUrl is passed as the cache record, the same pair ProbeResultTask saves with.
        String str = store.loadConfig(storeKey, configUrl);
        GprConfiguration config = null;
        if (str == null) {
            Logger.printer.verbose(LOG.tag, "no cached config");
        } else {
            config = new GsonHelper().fromJson(str, GprConfiguration.class);
        }
        return config;
    }
}
