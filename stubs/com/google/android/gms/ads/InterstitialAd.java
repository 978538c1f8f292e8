// Stand-in for the ads SDK's full-screen ad (that SDK is not on Maven Central): a load succeeds at
// once, and showing the ad closes it at once, so that its listener's events all run.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A full-screen ad. Its listener hears each event on the main thread.
 */
public class InterstitialAd {
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public AdListener listener;
    public boolean loaded;
    /** The last request loaded. */
    public AdRequest request;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Whether an ad is loaded and not yet shown. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad, which closes at once; an ad is shown once. */
    public void show() {
        if (!loaded) {
            Log.w(AdListener.TAG, "show called before an ad loaded");
            return;
        }
        loaded = false;
        listener.onAdOpened();
        handler.post(() -> listener.onAdClosed());
    }

    /** Loads an ad for the request. */
    public void loadAd(AdRequest request) {
        this.request = request;
        handler.post(() -> {
            loaded = true;
            // A load never fails here, so onAdFailedToLoad is never called.
            listener.onAdLoaded();
        });
    }
}
