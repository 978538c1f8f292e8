// Stand-in for the ads SDK's entry point (that SDK is not on Maven Central): initialising it
// completes at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Initialises the ads SDK for the app.
 */
public final class MobileAds {
    /** Set once the SDK was initialised. */
    public static volatile boolean initialized;

    private MobileAds() {
    }

    /** Initialises the SDK; the listener hears it done on the main thread. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            listener.onInitializationComplete();
        });
    }
}
