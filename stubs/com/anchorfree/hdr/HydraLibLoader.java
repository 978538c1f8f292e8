package com.anchorfree.hdr;

import android.content.Context;

/**
 * Stand-in for the loader of the native Hydra library: there is no library to load, so loading
 * only marks it loaded.
 */
public final class HydraLibLoader {
    private static volatile boolean loaded;

    private HydraLibLoader() {
    }

    public static void loadLibrary(Context context) {
        loaded = true;
    }

    public static boolean isLibLoaded() {
        return loaded;
    }
}
