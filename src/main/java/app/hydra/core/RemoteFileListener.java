/*
 * Keeps a downloaded bpl file in step with the remote config and feeds it into the running VPN
 * session. When the session becomes CONNECTED, onSessionStarted reads the cached remote config and
 * takes the bpl name from its files object. If the stored copy is missing or named differently, it
 * downloads the file with OkHttp into a temp file. A successful download records name, path and
 * time under keys ending in keySuffix, then applyUpdatedConfig asks the task runner to update the
 * VPN with extra:update_rules set. applyLocalFileRules turns the stored file into a single bypass
 * DNS rule.
 */
package app.hydra.core;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.dns.DnsRule;

import d.d.b.callback.SessionListener;
import app.vpn.dispatch.UpdateVpnCallback;
import app.vpn.dispatch.TaskRunner;
import app.hydra.core.storage.LocalStorage;
import app.vpn.service.SessionState;
import app.vpn.service.VpnState;
import app.vpn.status.HydraException;
import vpn.hydra.auth.RawResponse;
import vpn.hydra.auth.SessionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

public class RemoteFileListener implements SessionListener {
    /**
     * Appended to every key built by prefKey and used as the project segment of the download URL,
     * so different suffixes keep separate file records.
     */
    public String keySuffix;
    /**
     * Holds the downloaded file's name, path, timestamp and last error; it must be set before
     * onSessionStarted or applyLocalFileRules runs.
     */
    public LocalStorage storage;
    /**
     * Source of the cached remote config that is read when the session connects.
     */
    public ConfigRepository remoteConfig;
    /** Where the remote files are downloaded from. */
    public String filesUrl = "http://files.vpnsdk.example";

    public RemoteFileListener() {
        Log.d("RemoteFileListener", "create");
    }


    /**
     * Session failures are ignored; only onSessionStarted triggers a download.
     */
    @Override
    public void onSessionFailed(HydraException ex) {

    }

    @Override
    public void onSessionStarted(VpnState state) {
        // Only CONNECTED triggers the check; any other state returns without work.
        if (state == VpnState.CONNECTED) {
            ConfigRepository holder = this.remoteConfig;
            RawResponse response = holder.gson.fromJson(holder.prefs.getString(holder.prefKey("pref:config:remote"), ""), RawResponse.class);
            ConfigRepository.ConfigMarker m;
            // A null cached response falls back to an empty marker, which has no bpl name and so
            // triggers no download.
            if (response == null) {
                m = new ConfigRepository.ConfigMarker();
            } else {
                try {
                    // A parse failure and a body without a files object both give an empty marker
                    // instead of throwing.
                    JSONObject files = new JSONObject(response.body).optJSONObject("files");
                    if (files == null) {
                        m = new ConfigRepository.ConfigMarker();
                    } else {
                        m = holder.gson.fromJson(files.toString(), ConfigRepository.ConfigMarker.class);
                    }
                } catch (Throwable e) {
                    m = new ConfigRepository.ConfigMarker();
                }
            }
            boolean download = false;
            // An empty or absent bpl name means no file is wanted. Example: remote a.bpl with
            // stored a.bpl and an existing stored path skips the download, while stored b.bpl
            // triggers one.
            if (m != null && !TextUtils.isEmpty(m.bpl)) {
                String bpl = storage.getString(prefKey("pref:remote:file:bpl"), "");
                String path = storage.getString(prefKey("pref:remote:file:path"), "");
                // A download is needed when the stored bpl name differs from the remote one, or no
                // file path is stored, or the stored file no longer exists.
                download = !m.bpl.equals(bpl)
                        || TextUtils.isEmpty(path)
                        || !new File(path).exists();
            }
            if (download) {
                // The name is captured here, so the callback records the name that was requested
                // even if the cached config changes meanwhile.
                final String fileName = m.bpl;
                okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                // The URL takes keySuffix as the project segment and the remote file name.
                requestBuilder.url(String.format("%s/storage/project/%s/files/bpl/%s", this.filesUrl, this.keySuffix, fileName));
                // enqueue runs the request on OkHttp's dispatcher threads, so the callbacks below
                // run off the caller's thread and onSessionStarted returns at once.
                okhttp3.Call call = client.newCall(requestBuilder.build());
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        // Network failures are stored as last_error, and the stored bpl name and
                        // path stay as they were.
                        reportError(e);
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                        // try-with-resources closes the body on every path; a null body throws
                        // inside the try and is reported like any other error.
                        try (okhttp3.ResponseBody body = response.body()) {
                            InputStream is = body.byteStream();
                            // Each download writes a new temp file; earlier files are not deleted
                            // here.
                            File file = File.createTempFile("fireshield", "bpl");

                            try (FileOutputStream fos = new FileOutputStream(file)) {
                                byte[] b = new byte[10240];
                                int i;
                                // Copies in 10 KB chunks until read stops returning bytes; the
                                // output stream closes before storage is updated, so the recorded
                                // file is fully written.
                                while ((i = is.read(b)) > 0) {
                                    fos.write(b, 0, i);
                                }
                            }

                            // On success the path and timestamp are stored with the file's bpl name
                            // and any earlier error is removed, all in one apply.
                            LocalStorage.Editor edit = RemoteFileListener.this.storage.edit();
                            edit.values.put(RemoteFileListener.this.prefKey("pref:remote:file:bpl"), fileName);
                            edit.values.put(RemoteFileListener.this.prefKey("pref:remote:file:path"), file.getAbsolutePath());
                            edit.putLong(RemoteFileListener.this.prefKey("pref:remote:file:ts"), System.currentTimeMillis());
                            edit.removals.add(RemoteFileListener.this.prefKey("pref:remote:file:last_error"));
                            edit.apply();
                            // The session is updated only after the new file has been written and
                            // recorded.
                            applyUpdatedConfig(RemoteFileListener.this);
                        } catch (Throwable t) {
                            // Failures while writing or recording the file, or inside
                            // applyUpdatedConfig, are stored the same way as network errors.
                            reportError(t);
                        }
                    }

                    // Stores the full stack trace text under the suffixed last_error key,
                    // replacing any earlier error.
                    void reportError(Throwable t) {
                        StringWriter stringWriter = new StringWriter();
                        t.printStackTrace(new PrintWriter(stringWriter));
                        LocalStorage.Editor edit = RemoteFileListener.this.storage.edit();
                        edit.values.put(RemoteFileListener.this.prefKey("pref:remote:file:last_error"), stringWriter.toString());
                        edit.apply();
                    }
                });
            }
        }
    }

    /**
     * Reads the session config stored under pref:remote:file:start, packs it with default session
     * state and current credentials into start arguments, and submits an UpdateVpnCallback to the
     * SDK's task runner; its observer only writes the outcome to the log.
     */
    public static void applyUpdatedConfig(RemoteFileListener l) {
        SessionConfig sessionConfig = app.hydra.core.SessionManager.createGson().fromJson(l.storage.getString("pref:remote:file:start", ""), SessionConfig.class);
        // With no stored start config nothing is submitted, and only a debug line is logged.
        if (sessionConfig != null) {
            Log.d("RemoteFileListener", "willUpdateConfig");
            LoggingConfigListener listener = new LoggingConfigListener(l);
            // Holding the HydraSdk class lock keeps the credential read, rule patching and task
            // submission together against other code that locks the same class; checkInit runs
            // before any of it.
            synchronized (HydraSdk.class) {
                HydraSdk.checkInit();
                Credentials credentials = ((SessionManager) HydraSdk.apiClient).getCredentials();
                // The config is patched through the SDK's rules listener, while the virtual
                // location and reason given to UpdateVpnCallback come from the unpatched config.
                SessionConfig patchedConfig = HydraSdk.rulesListener.applyLocalFileRules(sessionConfig);
                Bundle bundle = app.hydra.core.SessionManager.packStartArgs(SessionState.newBuilder().build(), patchedConfig, credentials);
                bundle.putBoolean("extra:update_rules", true);
                TaskRunner client = HydraSdk.taskRunner;
                client.execute(new UpdateVpnCallback(client, listener, sessionConfig.getVirtualLocation(), sessionConfig.getReason(), bundle));
            }
            return;
        }
        Log.d("RemoteFileListener", "sessionConfig == null");
    }

    /**
     * Example: with keySuffix set to abc, pref:remote:file:path becomes pref:remote:file:pathabc.
     */
    public final String prefKey(String s) {
        return s + this.keySuffix;
    }


    /**
     * Returns the config unchanged unless the stored path names an existing, non-empty file. In
     * that case every existing DNS rule is dropped and replaced by one bypass rule loaded from
     * that file.
     */
    public SessionConfig applyLocalFileRules(SessionConfig in) {
        File f = new File(this.storage.getString(prefKey("pref:remote:file:path"), ""));
        // The condition reads as f.exists() && f.length() > 0.
        if (!(!f.exists() || f.length() <= 0)) {
            SessionConfig.Builder builder = in.edit();
            builder.dnsRules.clear();
            DnsRule rule = DnsRule.Builder.bypass().fromFile(f.getAbsolutePath());
            builder.dnsRules.add(rule);
            in = builder.build();
        }
        return in;
    }


}
