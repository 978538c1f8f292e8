package app.ucr.core.tracking;

import android.os.Bundle;

import app.common.json.GsonHelper;
import app.common.net.http.HttpUtils;
import app.ucr.core.plugin.GprPlugin;
import app.vpn.logging.Logger;

import com.northghost.ucr.UCRService;
import com.northghost.ucr.UCRTracker;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports the client's queued events of one tracker ("default" here) to the report URL, one POST
 * of {"event": name, "payload": params} each, in order. An event leaves the queue once the server
 * answered 200; the first one that fails stops the run, and it and the rest wait for the next.
 */
public class TrackingEvents extends GprPlugin {

    public static final Logger LOG = new Logger("TrackingEvents");

    public final String trackerName;

    public TrackingEvents() {
        this("default");
    }

    public TrackingEvents(String trackerName) {
        this.trackerName = trackerName;
    }

    @Override
    public void report(UCRService service, String reportUrl) {
        // Copied under the lock so that the network calls below run without holding it; events
        // added meanwhile wait for the next run.
        List<Bundle> pending = new ArrayList<>();
        synchronized (client.events) {
            for (Bundle event : client.events) {
                // Events of other trackers are left in the queue.
                if (trackerName.equals(event.getString(UCRTracker.EXTRA_TRACKER))) {
                    pending.add(event);
                }
            }
        }
        GsonHelper gson = new GsonHelper();
        for (Bundle event : pending) {
            Bundle params = event.getBundle(UCRTracker.EXTRA_PARAMS);
            Map<String, Object> payload = new HashMap<>();
            for (String key : params.keySet()) {
                payload.put(key, params.get(key));
            }
            Map<String, Object> body = new HashMap<>();
            body.put("event", event.getString(UCRTracker.EXTRA_EVENT));
            body.put("payload", payload);
            HttpURLConnection connection = null;
            try {
                connection = HttpUtils.postJson(reportUrl, gson.toJson(body), client.settings.primaryDomains);
                // Any other code, even another 2xx, counts as failure and stops the run.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    LOG.warn("Report answered " + connection.getResponseCode());
                    return;
                }
            } catch (Exception e) {
                LOG.error(e);
                return;
            } finally {
                // Runs on every path, the early returns included.
                HttpUtils.disconnect(connection);
            }
            // Removed only after a 200; a failed event stays queued and is retried in order on the
            // next run.
            synchronized (client.events) {
                client.events.remove(event);
            }
        }
    }
}
