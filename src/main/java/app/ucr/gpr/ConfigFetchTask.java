/*
 * Background task that downloads the report configuration from the configurator's URL and parses
 * it as JSON. It hands the result to GprConfigurator.probe, which starts probing the
 * configuration's domains. Any exception is logged and reported to the listener as a failure.
 */
package app.ucr.gpr;

import android.content.Context;

import app.common.json.GsonHelper;
import app.common.net.http.HttpUtils;
import app.ucr.core.plugin.GprPlugin.ProbeListener;

import java.net.HttpURLConnection;

public class ConfigFetchTask implements Runnable {
    public final GprConfigurator request;
    public final Context context;
    public final ProbeCallback listener;

    public ConfigFetchTask(GprConfigurator request, Context context, ProbeCallback listener) {
        this.request = request;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = HttpUtils.openConnection(request.configUrl, request.primaryDomains);
            String response = HttpUtils.readStream(connection.getInputStream());
            // A null body gives a null config, which probe then reports as a parse failure.
            GprConfiguration config = response != null ? new GsonHelper().fromJson(response, GprConfiguration.class) : null;
            GprConfigurator.probe(request, context, config, listener);
        } catch (Exception e) {
            GprConfigurator.LOG.error(e);
            ((ProbeListener) listener).onFailure(e);
        } finally {
            // disconnect is called on every path, with null if opening the connection threw.
            HttpUtils.disconnect(connection);
        }
    }
}
