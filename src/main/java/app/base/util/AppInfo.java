package app.base.util;

import android.content.Context;

/**
 * Facts about the running application.
 */
public final class AppInfo {

    /**
     * The application's label, as the launcher shows it.
     */
    public static CharSequence getLabel(Context context) {
        // loadLabel falls back to the package name when the app sets no label.
        return context.getApplicationInfo().loadLabel(context.getPackageManager());
    }
}
