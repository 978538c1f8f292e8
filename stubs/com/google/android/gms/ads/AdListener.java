// Stand-in for the ads SDK's ad listener (that SDK is not on Maven Central). InterstitialAd calls
// onAdLoaded() when an ad has loaded, onAdOpened() when it is shown and onAdClosed() when it is
// closed.
package com.google.android.gms.ads;

import android.util.Log;

/**
 * The events of an ad; each one is only logged unless a subclass acts on it.
 */
public abstract class AdListener {
    public static final String TAG = "Ads";

    /** The ad was closed. */
    public void onAdClosed() {
        // The SDK's default listener methods do nothing; this stub logs every event.
        Log.d(TAG, "closed");
    }

    /** The ad failed to load. */
    public void onAdFailedToLoad(int errorCode) {
        Log.d(TAG, "failed to load: " + errorCode);
    }

    /** The user left the app from the ad. */
    public void onAdLeftApplication() {
        Log.d(TAG, "left application");
    }

    /** The ad has loaded. */
    public void onAdLoaded() {
        Log.d(TAG, "loaded");
    }

    /** The ad was opened. */
    public void onAdOpened() {
        Log.d(TAG, "opened");
    }

    /** The ad was clicked. */
    public void onAdClicked() {
        Log.d(TAG, "clicked");
    }
}
