package app.hydra.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's key-value settings, kept in one SharedPreferences file per application.
 */
public class LocalStorage {

    /**
     * One per application: getInstance replaces it when handed a context of another application.
     */
    private static LocalStorage instance;

    public final Context context;
    public final SharedPreferences preferences;

    public LocalStorage(Context context) {
        this.context = context;
        // MODE_PRIVATE: only this application can read or write the file.
        this.preferences = context.getSharedPreferences("sdk_local_storage", Context.MODE_PRIVATE);
    }

    /**
     * The storage of the application the context belongs to.
     */
    public static synchronized LocalStorage getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Compared by identity, so only the very same application context reuses the instance.
        if (instance == null || instance.context != app) {
            instance = new LocalStorage(app);
        }
        return instance;
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }

    public Editor edit() {
        return new Editor(this);
    }

    /**
     * One transaction: the values put and the keys removed are written together. A null value
     * removes its key.
     */
    public static class Editor {
        public final LocalStorage storage;
        public final Map<String, Object> values = new HashMap<>();
        public final Map<String, String> strings = new HashMap<>();
        public final Map<String, Long> longs = new HashMap<>();
        public final List<String> removals = new ArrayList<>();

        public Editor(LocalStorage storage) {
            this.storage = storage;
        }

        public Editor putLong(String key, long value) {
            longs.put(key, value);
            return this;
        }

        private SharedPreferences.Editor build() {
            SharedPreferences.Editor editor = storage.preferences.edit();
            // Merged in the order values, strings, longs, so a key set in more than one map keeps
            // the later map's value; a long beats a string.
            Map<String, Object> all = new HashMap<>(values);
            all.putAll(strings);
            all.putAll(longs);
            for (Map.Entry<String, Object> entry : all.entrySet()) {
                Object value = entry.getValue();
                if (value == null) {
                    editor.remove(entry.getKey());
                } else if (value instanceof Long) {
                    editor.putLong(entry.getKey(), (Long) value);
                } else {
                    editor.putString(entry.getKey(), value.toString());
                }
            }
            // Removals are listed after the puts, so a key both put and listed here ends up
            // removed.
            for (String key : removals) {
                editor.remove(key);
            }
            return editor;
        }

        /**
         * Writes in the background and returns at once, with no result to check.
         */
        public void apply() {
            build().apply();
        }

        /**
         * Blocks until written and returns whether the write succeeded.
         */
        public boolean commit() {
            return build().commit();
        }
    }
}
