/*
 * Background task that tries each report domain in order by posting a small JSON event to its
 * report URL. It stops at the first domain that answers HTTP 200. It then posts the outcome to the
 * given handler as a ProbeResultTask, so the result is delivered on that handler's thread.
 */
package app.ucr.gpr;

import android.os.Handler;

import app.common.net.http.HttpUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class DomainProbeTask implements Runnable {

    public final GprConfiguration config;
    public final List domains;
    public final ExecutorHolder probe;
    public final Handler handler;
    public final Set trustedDomains;
    public final ProbeResultListener callback;

    public DomainProbeTask(ExecutorHolder probe, List domains, GprConfiguration config, Handler handler, ProbeResultListener callback, Set trustedDomains) {
        this.probe = probe;
        this.domains = domains;
        this.config = config;
        this.handler = handler;
        this.callback = callback;
        this.trustedDomains = trustedDomains;
    }

    @Override
    public void run() {

        Objects.requireNonNull(probe);

        List<String> failedDomains = new ArrayList<>();
        String result = null;
        Exception error = null;

        for (Object domainItem : domains) {
            String domain = (String) domainItem;

            HttpURLConnection probeConnection = null;
            Objects.requireNonNull(config);
            String url = "https://${domain}/api/report/${report_name}".replace("${domain}", domain)
                .replace("${report_name}", config.reportName);
            try {
                probeConnection = HttpUtils.postJson(url, "{\"payload\":{\"hello\":\"world\"},\"event\":\"hello\"}", trustedDomains);
                // Only 200 counts as success. Any other code is recorded as a failure.
                if (probeConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    result = url;
                    // The remaining domains are not tried. error may still hold an earlier
                    // domain's failure.
                    break;
                } else {
                    error = new RuntimeException("Unable to reach UCR [" + url + "] Server error code " + probeConnection.getResponseCode());
                    failedDomains.add(url);
                }
            } catch (Exception e) {
                error = e;
                failedDomains.add(url);
            } finally {
                HttpUtils.disconnect(probeConnection);
            }
        }

        // result stays null when every domain failed or the list was empty. error then holds the
        // last failure, or null for an empty list.
        handler.post(new ProbeResultTask(probe, result, callback, failedDomains, error));
    }

}
