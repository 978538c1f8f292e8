// Stand-in for a small preferences helper library: reads the app's default shared preferences.
package j.a.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads flags from the app's default preferences.
 */
public class a_2 {
    public final SharedPreferences preferences;

    public a_2(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The flag under the key, or the default when it is not set. */
    public boolean b(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}
