/*
 * Storage contract for a tracking timestamp, cached config text per record and the device id.
 * SharedPrefsStore is the shown implementation.
 */
package app.ucr.core;

public interface TrackingStore {
    void saveTimestamp(String plugin, long timestamp);

    void saveConfig(String storeRecord, String cacheRecord, String config);

    String loadConfig(String storeRecord, String cacheRecord);

    void saveDeviceId(String deviceId);

    String loadDeviceId();

    long loadTimestamp();
}
