package app.common.util;

import android.text.TextUtils;

import java.util.Locale;
import java.util.Map;

/**
 * Small string helpers.
 */
public class Utils {

    /**
     * The string with its first letter in upper case.
     */
    public static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        // Locale.ENGLISH keeps the result the same on every device locale, e.g. "i" always becomes
        // "I".
        return s.substring(0, 1).toUpperCase(Locale.ENGLISH) + s.substring(1);
    }

    /**
     * Puts the value under the key unless it is null or empty.
     */
    public static void putParam(Map<String, String> params, String key, String value) {
        // Null and "" are both skipped, so any value already under the key is kept.
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }
}
