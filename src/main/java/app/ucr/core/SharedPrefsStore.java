/*
 * TrackingStore backed by Android SharedPreferences. Timestamps and cached configs live in two
 * named private preference files, and the device id lives in the app's default preferences. Writes
 * use apply, so they are queued and return before they reach disk.
 */
package app.ucr.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefsStore implements TrackingStore {

    public final Context context;

    public SharedPrefsStore(Context context) {
        this.context = context;
    }

    @Override
    public void saveTimestamp(String plugin, long timestamp) {
        final SharedPreferences preferences = context.getSharedPreferences(
            "com.northghost.touchvpn.tracking.tracker.PREFS_NAME",
            Context.MODE_PRIVATE
        );
        // One key for every plugin, the one loadTimestamp reads.
        preferences.edit().putLong(
            "com.northghost.touchvpn.tracking.tracker.PREFS_TIMESTAMP_KEY",
            timestamp
        ).apply();
    }

    @Override
    public void saveConfig(String storeRecord, String cacheRecord, String config) {
        // Entries are keyed by storeRecord alone through recordKey, so saveConfig and loadConfig
        // pair up by storeRecord.
        final SharedPreferences prefs = context.getSharedPreferences("com.northghost.ucr.gpr.GPR_CONFIGURATOR_CACHE_STORE", Context.MODE_PRIVATE);
        prefs.edit().putString(recordKey(storeRecord), config).apply();
    }

    @Override
    public String loadConfig(String storeRecord, String cacheRecord) {
        final SharedPreferences prefs = context.getSharedPreferences("com.northghost.ucr.gpr.GPR_CONFIGURATOR_CACHE_STORE", Context.MODE_PRIVATE);
        // A missing entry yields the empty string, not null.
        return prefs.getString(recordKey(storeRecord), "");
    }

    @Override
    public void saveDeviceId(String deviceId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("com.northghost.touchvpn.tracking.did", deviceId).apply();
    }

    @Override
    public String loadDeviceId() {
        // Returns the empty string when no device id was saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("com.northghost.touchvpn.tracking.did", "");
    }

    @Override
    public long loadTimestamp() {
        final SharedPreferences preferences = context.getSharedPreferences(
            "com.northghost.touchvpn.tracking.tracker.PREFS_NAME",
            Context.MODE_PRIVATE
        );
        // A result of 0 means no timestamp has been saved.
        final long ts = preferences.getLong("com.northghost.touchvpn.tracking.tracker.PREFS_TIMESTAMP_KEY", 0);
        return ts;
    }

    /**
     * Joins a fixed base name and the record with an underscore. For example, record "abc" gives
     * the base followed by "_abc".
     */
    public final String recordKey(String record) {
        return String.format("%s_%s", "com.northghost.ucr.gpr.GPR_CONFIGURATOR_CACHE_RECORD", record);
    }
}
