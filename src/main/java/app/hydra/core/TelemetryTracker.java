/*
 * Collects SDK telemetry and sends it through a UCRTracker, with every event carrying a shared map
 * of extras such as the SDK version plus caller-supplied values. The constructor loads
 * preferences, starts a device-info task, builds the tracker config and registers a receiver that
 * merges extras broadcast within the app. sendSdReport opens a connection attempt by minting caId
 * and caTime. Later sendConnectionStart and sendConnectionEnd events reuse these to link and time
 * the attempt. Server IPs that succeeded or failed are kept as string sets in preferences and
 * reported with connection-start events.
 */
package app.hydra.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.api.ClientInfo;
import com.northghost.ucr.UCRTracker;

import d.d.b.m1.device.DeviceInfoTask;
import d.d.b.m1.device.RequestContext;
import app.connection.EventBus.EventListener;
import app.vpn.status.ApiException;
import app.vpn.status.ConnectionException;
import app.vpn.status.HydraException;
import app.vpn.status.RequestException;
import app.vpn.status.StackTraceException;
import app.vpn.status.VpnException;
import app.vpn.status.WrappedIOException;
import app.hydra.core.storage.LocalStorage;
import app.hydra.core.utils.ConnectivityUtils;
import app.vpn.logging.Logger;
import app.common.json.GsonHelper;
import app.ucr.core.ConfigParams;
import app.ucr.core.SharedPrefsStore;
import app.ucr.core.plugin.UcrPlugin;
import app.ucr.core.tracking.TrackingEvents;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class TelemetryTracker implements EventListener {

    public static final Logger LOG = new Logger(TelemetryTracker.class.getSimpleName());
    public final Context context;
    public UCRTracker tracker;
    public final TelemetryReceiver receiver;
    public final EventListener listener;
    public SharedPreferences prefs;
    /**
     * Guarded by this tracker's monitor because the receiver, broadcastExtras and track all use
     * it.
     */
    public Map<String, String> extras = new HashMap<>();
    public LocalStorage settingsStore;
    /**
     * Id of the current connection attempt, regenerated by each sendSdReport call and null before
     * the first.
     */
    public String caId;
    /**
     * Start time in milliseconds of the current attempt; connection events add duration_ms and
     * catime only when it is set.
     */
    public Long caTime;
    public boolean networkAvailable;

    public TelemetryTracker(Context context, final ClientInfo clientInfo, Map<String, String> extras, String trackingId, EventListener listener, String carrierId) {
        this.context = context;
        // Online state is sampled once here.
        networkAvailable = ConnectivityUtils.isOnline(context);
        prefs = context.getSharedPreferences("com.anchorfree.hydrakit.TELEMETRY_PREFS", Context.MODE_PRIVATE);
        settingsStore = LocalStorage.getInstance(context);
        this.listener = listener;
        // Caller extras are copied after the SDK version keys, so a caller key with the same name
        // overrides them.
        synchronized (this) {
            this.extras.put("sdk_version", HydraSdk.SDK_VERSION);
            this.extras.put("sdk_version_code", Integer.toString(2212));
            for (String s: extras.keySet()) {
                this.extras.put(s, extras.get(s));
            }
        }
        // Device info is gathered on a separate thread and its outcome goes to ClientInfoListener,
        // so the constructor does not wait for it.
        RequestContext requestContext = new RequestContext(context, new StorageHolder(settingsStore));
        (new Thread(new DeviceInfoTask(requestContext, new ClientInfoListener(this, clientInfo)))).start();
        // Defaults used when the package lookup throws; otherwise the app's own version name and
        // code are reported.
        String versionName = "2.0.0";
        int versionCode = 2212;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (Throwable ignore) {
        }
        Set<String> wifiNames = new HashSet<>();
        ArrayList<Class<? extends UcrPlugin>> steps = new ArrayList<>();
        String packageName = context.getPackageName();
        long maxPeriod = TimeUnit.HOURS.toMillis(2);
        UCRTracker.User user = UCRTracker.User.FREE;
        String clientInfoJson = new GsonHelper().toJson(clientInfo);
        // Plugin classes given to the tracker: TrackingEvents first, then NodePingManager.Status.
        steps.add(NodePingManager.Status.class);
        ArrayList<Class<? extends UcrPlugin>> trackerClasses = new ArrayList<>();
        Set<String> ssidSet = new HashSet<>();
        ssidSet.addAll(wifiNames);
        trackerClasses.add(TrackingEvents.class);
        trackerClasses.addAll(steps);
        this.tracker = new UCRTracker(
                context,
                new ConfigParams(
                        packageName,
                        null,
                        "hydra",
                        versionName,
                        versionCode,
                        user,
                        0L,
                        maxPeriod,
                        "hydrasdk",
                        trackingId,
                        "https://telemetry-config.example/default.conf",
                        SharedPrefsStore.class,
                        wifiNames,
                        trackerClasses,
                        clientInfoJson,
                        carrierId
                )
        );
        // Registered for this app's package-specific telemetry action, the same action
        // broadcastExtras sends.
        this.receiver = new TelemetryReceiver(null);
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(this.receiver.actionName(context));
        // On Android 13 and later the receiver is marked not exported, so only this app or the
        // system can deliver to it; older versions lack that flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this.receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this.receiver, intentFilter);
        }
    }

    /**
     * Adds server to the stored success set and returns the whole set joined by commas, in HashSet
     * order. For example, with {"a"} stored and server "b" the result is "a,b" or "b,a". A null
     * server leaves the set unchanged but still rewrites and returns it.
     */
    public static String addSuccessServer(TelemetryTracker telemetryTracker, String server) {
        // Copied because the set from getStringSet must not be modified in place.
        Set<String> strings = new HashSet<>(telemetryTracker.prefs.getStringSet("pref_servers_success", new HashSet<>()));
        if (server != null) {
            strings.add(server);
        }
        telemetryTracker.prefs.edit().putStringSet("pref_servers_success", strings).apply();
        return TextUtils.join(",", strings);
    }

    // Maps an exception to the "error", "error_code" and "notes" telemetry params.
    public static void fillErrorParams(HashMap<String, String> params, Exception e) {
        String errorName = e.getMessage();
        String notes = TelemetryTracker.stackTraceToString(e);
        // Code 6 stays for any branch that does not set its own.
        String errCode = "6";
        // Branches are tested in order, so an exception matching several types takes the first
        // matching branch.
        if (e instanceof WrappedIOException) {
            // The cause's class name is reported when there is one, else a generic network name;
            // the message is not used.
            Throwable cause = e.getCause();
            if (cause != null) {
                errorName = cause.getClass().getSimpleName();
            } else {
                errorName = "NetworkException";
            }
            errCode = "4";

		} else if (e instanceof VpnException) {
            // Code -4 maps to a permissions error with code 1, -7 keeps the default code 6, and
            // any other code gives code 2. The VPN code appears in the error name for every code
            // but -4.
            if (((VpnException) e).code == -4) {
				errorName = "SystemPermissionsErrorException";
				errCode = "1";
            } else if ((((VpnException) e).code == -7)) {
                errorName="VPNException:" + ((VpnException) e).code;
            } else {
				errorName = "VPNException:" + ((VpnException) e).code; 
				errCode = "2";
            }

		} else if (e instanceof RequestException) {
            // The failing URL replaces the stack trace in notes.
            notes = ((RequestException) e).url;
            errCode = "5";
			errorName = "RequestException";

		} else if (e instanceof StackTraceException) {
            // This branch is classified by the wrapper's cause and reads its message and stack
            // trace, so it needs a non-null cause.
            if (e.getCause() instanceof ConnectionException) {
                errCode = "4";
                notes = e.getCause().getMessage() + '\n';
				errorName = "CaptivePortalErrorException";

			} else if (e.getCause() instanceof WrappedIOException) {
                errCode = "4";
                notes = e.getCause().getMessage();
				errorName = "NetworkException";

			} else if (e.getCause() instanceof RequestException) {
                errCode = "5";
                notes = ((RequestException) e.getCause()).url;
				errorName = "RequestException";

			} else if (e.getCause() instanceof IllegalStateException) {
				errorName = "Already starting";
                notes = e.getCause().getMessage();
            } else {
				errorName = "InternalException";
                notes = e.getCause().getMessage();
                errCode = "1";
            }
            // Every StackTraceException branch then appends the cause's stack trace, not the
            // wrapper's.
            notes = notes + TelemetryTracker.stackTraceToString(e.getCause());
		} else if (e instanceof ApiException) {
			errorName = "ApiHydraException: " + ((ApiException) e).code;
			errCode = "5";
            notes = TelemetryTracker.stackTraceToString(e);

		} else if (e instanceof HydraException) {
            errorName = e.getMessage();
            notes = stackTraceToString(e);
			errCode = "1";
		} else {
			// Any other exception keeps its message as error and its own stack trace as notes,
			// with code 1.
			errCode = "1";
		}
        params.put("error", errorName);
        params.put("error_code", errCode);
        params.put("notes", notes);
    }

    /**
     * Builds the event params from a snapshot of extras with the event's own params layered on
     * top, so a param key overrides an extra of the same name. The same merged values go to the
     * UCR tracker, the log and, if set, the listener.
     */
    public final void track(String eventName, Map<String, String> params) {
		HashMap<String, String> fullParams = new HashMap<>();
		// Only the copy is locked, so sending happens outside the monitor.
		synchronized (this) {
			fullParams.putAll(this.extras);
		}
		fullParams.putAll(params);
        Bundle bundle = new Bundle();
        for (String key : fullParams.keySet()) {
            bundle.putString(key, fullParams.get(key));
        }
        this.tracker.trackEvent(eventName, bundle, "default");
        LOG.info("{[" + eventName + "], [" + fullParams + "]}");
        if (listener != null) {
            // The listener gets its own Bundle rather than the one passed to trackEvent.
            bundle = new Bundle();
            for (String key : fullParams.keySet()) {
                bundle.putString(key, fullParams.get(key));
            }
            listener.onEvent(eventName, bundle);
        }
    }

    /**
     * Writes one frame per line, each followed by a newline; the exception message and its causes
     * are not included.
     */
    public static String stackTraceToString(Throwable e) {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] stackTrace = e.getStackTrace();
        for (StackTraceElement element : stackTrace) {
            sb.append(element.toString()).append("\n");
        }
        return sb.toString();
    }

    @Override
    public void onEvent(String name, Bundle extras) {
        LOG.d("Track: event: %s, params: %s", name, extras.toString());
        final HashMap<String, String> eventParams = new HashMap<>();
        for (String next : extras.keySet()) {
            eventParams.put(next, String.valueOf(extras.get(next)));
        }
        this.track(name, eventParams);
    }

    /**
     * Ends the attempt opened by sendSdReport. duration_ms is now minus caTime, for example 5000
     * when caTime was set five seconds earlier. With an error the error params are added; without
     * one error_code is "0".
     */
    public void sendConnectionEnd(final Exception error, final String serverIp, final String reason) {
        try {
            if (error != null) {
                this.track("sdk_connection_end",
                        new HashMap<String, String>() {
                            {
                                fillErrorParams(this, error);
                                put("reason", reason);
                                if (caTime != null) {
                                    put("duration_ms", Long.toString(System.currentTimeMillis() - caTime));
                                }
                                put("caid", caId);
                                if (caTime != null) {
                                    put("catime", Long.toString(caTime));
                                }
                                put("server_ip", serverIp);
                            }
                        }
                );
            }
            else{
                this.track("sdk_connection_end",
                        new HashMap<String, String>() {
                            {
                                put("reason", reason);
                                if (caTime != null) {
                                    put("duration_ms", Long.toString(System.currentTimeMillis() - caTime));
                                }
                                put("caid", caId);
                                put("error_code", Integer.toString(0));
                                if (caTime != null) {
                                    put("catime", Long.toString(caTime));
                                }
                                put("server_ip", serverIp);
                            }
                        }
                );
            }
        } catch (Throwable ex) {
            LOG.e(ex);
        }
    }

    /**
     * A success adds serverIp to the stored success set and reports the whole set as server_ip. An
     * error reports the set unchanged together with the error params. Both send the failed-server
     * set joined by commas.
     */
    public void sendConnectionStart(final String config, final String serverIp, final Exception error, final String reason) {
        try {
            if (error == null) {
                this.track("sdk_connection_start",
                        new HashMap<String, String>() {
                            {
                                put("caid", caId);
                                put("error_code", Integer.toString(0));
                                if (caTime != null) {
                                    put("catime", Long.toString(caTime));
                                }
								put("config", config);
                                put("reason", reason);
                                put("server_ip", addSuccessServer(TelemetryTracker.this, serverIp));
                                put("failed_servers", TextUtils.join(",", prefs.getStringSet("pref_servers_failed", new HashSet<String>())));
                            }
                        }
                );
            } else {
                this.track("sdk_connection_start",
                        new HashMap<String, String>() {
                            {
                                fillErrorParams(this, error);
                                put("caid", caId);
                                if (caTime != null) {
                                    put("catime", Long.toString(caTime));
                                }
								put("config", config);
                                put("reason", reason);
                                put("server_ip", addSuccessServer(TelemetryTracker.this, null));
                                put("failed_servers", TextUtils.join(",", prefs.getStringSet("pref_servers_failed", new HashSet<String>())));
                            }
                        }
                );
            }
        } catch (Throwable ex) {
            // Failures are logged and swallowed here too.
            LOG.e(ex);
        }
    }

    /**
     * Opens a new connection attempt: a fresh 32-character hex caId and the current time become
     * the values that later start and end events reuse.
     */
    public void sendSdReport(final Exception error, final String config, final String reason, final String evNotes) {
        try {
            caId = UUID.randomUUID().toString().replace("-", "");
            caTime = System.currentTimeMillis();
			if (error == null) {
            this.track("sdk_sd_report",
                    new HashMap<String, String>() {
                        {
                            put("error_code", Integer.toString(0));
                            put("config", config);
                            put("ev_notes", evNotes);
                            put("caid", caId);
                            if (caTime != null) {
                                put("catime", Long.toString(caTime));
                            }
                            put("reason", reason);
                        }
                    }
            );
        }
			 else {
            this.track("sdk_sd_report",
                    new HashMap<String, String>() {
                        {
                            fillErrorParams(this, error);
                            put("caid", caId);
                            put("config", config);
                            put("ev_notes", evNotes);
                            if (caTime != null) {
                                put("catime", Long.toString(caTime));
                            }
                            put("reason", reason);
                        }
                    }
                );
            }
        } catch (Throwable ex) {
            LOG.e(ex);
        }
    }

    /**
     * Merges servers into the stored failed set; null adds nothing but still rewrites the set.
     */
    public void addFailedServers(Collection<String> servers) {
        Set<String> strings = new HashSet<>(prefs.getStringSet("pref_servers_failed", new HashSet<>()));
        if (servers != null) {
            strings.addAll(servers);
        }
        prefs.edit().putStringSet("pref_servers_failed", strings).apply();
    }

    /**
     * Synchronized so extras cannot change while they are copied into the Intent. setPackage
     * limits delivery to receivers in this app, including this tracker's own receiver, which
     * merges the same values back.
     */
    public final synchronized void broadcastExtras() {
        Intent intent = new Intent(this.receiver.actionName(this.context));
        intent.setPackage(this.context.getPackageName());
        for (String k: this.extras.keySet()) {
            intent.putExtra(k, this.extras.get(k));
        }
        this.context.sendBroadcast(intent);
    }

    // Merges the extras received through the telemetry broadcast into this tracker's extras.
    public class TelemetryReceiver extends BroadcastReceiver {
        public TelemetryReceiver(ClientInfoListener clientInfoListener) {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores any intent whose action is not this package's telemetry action.
            if (this.actionName(context).equals(intent.getAction())) {
                synchronized (TelemetryTracker.this) {
                    Bundle bundle = intent.getExtras();
                    // getString yields null for values that are not strings, so such extras are
                    // stored as null.
                    for (String k: bundle.keySet()) {
                        TelemetryTracker.this.extras.put(k, bundle.getString(k));
					}
                }
            }
        }

        /**
         * For package com.example.app the action is com.example.app.action.telemetry.super.
         */
        public String actionName(Context context) {
            return String.format("%s.action.telemetry.super", context.getPackageName());
        }
    }
}
