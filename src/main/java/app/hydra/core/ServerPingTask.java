/*
 * Measures the round trip to one VPN server, reports it as a perf event together with this
 * device's public IP, and records when that server was last pinged. The ping is taken first, then
 * the VPN status is fetched, and all reporting happens in the status callback. The public IP comes
 * from the credentials or from a 12-hour cache in the manager's storage, refreshed over HTTP, and
 * each path ends in a call to resultCallback.
 */
package app.hydra.core;

import android.os.Bundle;
import android.text.TextUtils;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.api.response.Credentials;

import app.api.ApiListener;
import app.common.util.CredentialsUtils;
import d.d.b.callback.ResultListener;
import app.hydra.core.storage.LocalStorage;
import app.vpn.service.VpnState;
import app.vpn.status.BaseHydraException;
import app.vpn.status.HydraException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.URL;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class ServerPingTask implements Runnable {

    public final NodePingManager manager;
    public final String serverIp;
    public final ApiListener resultCallback;
    public final Credentials credentials;
    public final String country;

    public ServerPingTask(NodePingManager manager, String serverIp, final ApiListener result, Credentials credentials, String country) {
        this.manager = manager;
        this.serverIp = serverIp;
        this.resultCallback = result;
        this.credentials = credentials;
        this.country = country;
    }

    @Override
    public void run() {
        try {
            // An empty or null server IP fails at once without a ping or a status query.
            if (TextUtils.isEmpty(serverIp)) {
                resultCallback.onError(new BaseHydraException(new IllegalStateException("Server ip is null")));
                return;
            }
            double ping = 0.0;

            try {
                long time = System.currentTimeMillis();
                // isReachable waits up to 1000 ms; an unreachable host or any error leaves ping at
                // 0, which is reported like a measured value.
                if (Inet4Address.getByName(serverIp).isReachable(1000)) {
                    ping = (System.currentTimeMillis() - time) / 1000F;
                }
            } catch (Throwable ignore) {
            }
            // Rounded to whole milliseconds, so a 400 ms ping reports as 0.4 seconds.
            final double p = (double) Math.round(ping * 1000) / 1000;

            HydraSdk.getStatus(new ResultListener<VpnState>() {
                @Override
                public void onResult(VpnState vpnState) {
                    // While credentials are still being fetched the ping is not reported and the
                    // caller gets an error instead.
                    if (vpnState == VpnState.CONNECTING_CREDENTIALS) {
                        resultCallback.onError(new BaseHydraException(new IllegalStateException("VPN is in state VPNState.CONNECTING_CREDENTIALS")));
                        return;
                    }
                    String remoteIp;
                    // The credentials' remote IP is used when they have one; otherwise it is looked
                    // up.
                    if (!TextUtils.isEmpty(CredentialsUtils.getRemoteIp(credentials))) {
                        remoteIp = CredentialsUtils.getRemoteIp(credentials);
                    } else {
                        LocalStorage cache = manager.storage;
                        String localCachedValue = cache.getString("utils_cache_remote_ip", "");
                        long cachedValueTTL = cache.getLong("utils_cache_remote_ttl", 0L);
                        // The stored time is when the IP was fetched; it is refetched when empty
                        // or when that time is 12 hours or more away in either direction, so a
                        // time stored 13 hours ago, or one ahead after a clock change, both
                        // trigger a refetch.
                        if (TextUtils.isEmpty(localCachedValue) ||
                                Math.abs(cachedValueTTL - System.currentTimeMillis()) >= TimeUnit.HOURS.toMillis(12)) {
                            try {
                                // The response body lines are joined without separators and stored
                                // with the current time.
                                URL url = new URL("https://api.ipify.org");
                                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                                c.setRequestMethod("GET");
                                StringBuilder sb = new StringBuilder();
                                try (BufferedReader reader = new BufferedReader(new InputStreamReader(c.getInputStream()))) {
                                    String str;
                                    while ((str = reader.readLine()) != null) {
                                        sb.append(str);
                                    }
                                } finally {
                                    c.disconnect();
                                }
                                LocalStorage.Editor cacheEditor = new LocalStorage.Editor(cache);
                                cacheEditor.strings.put("utils_cache_remote_ip", sb.toString());
                                cacheEditor.longs.put("utils_cache_remote_ttl", System.currentTimeMillis());
                                cacheEditor.apply();
                                localCachedValue = sb.toString();
                            } catch (IOException e) {
                                e.printStackTrace();
                                // On failure the cache is left untouched and the remote IP
                                // reported is empty.
                                localCachedValue = "";
                            }
                        }
                        remoteIp = localCachedValue;
                    }

                    Bundle data = new Bundle();
                    // The credentials are serialized whole to JSON into the ping result.
                    NodePingManager.PingResult pingResult = new NodePingManager.PingResult(remoteIp, serverIp, p, country, new com.google.gson.Gson().toJson(credentials));
                    data.putString("internal_extra_action", "VPN node ping");
                    data.putSerializable("internal_extra_data", pingResult);
                    manager.events.trackEvent("perf", data, "internal");
                    LocalStorage storage = manager.storage;
                    Objects.requireNonNull(storage);
                    LocalStorage.Editor editor = new LocalStorage.Editor(storage);
                    // The last-ping time is stored under a key derived from the country and server
                    // IP.
                    editor.putLong(manager.keyFor(country, serverIp), System.currentTimeMillis());
                    editor.apply();
                    resultCallback.complete();
                }

                @Override
                public void onError(HydraException error) {
                    // Status errors are wrapped so the listener always receives a
                    // BaseHydraException.
                    resultCallback.onError(new BaseHydraException(error));
                }
            });

        } catch (Exception e) {
            // Exceptions from the IP check, the ping setup or getStatus itself are wrapped and
            // reported.
            resultCallback.onError(new BaseHydraException(e));
        }
    }

}
