// Stand-in for the ads SDK's ad listener (that SDK is not on Maven Central). InterstitialAd calls
// f() when an ad has loaded, e() and h() when it is shown and b() when it is closed.
package com.google.android.gms.ads;

import android.util.Log;

/**
 * The events of an ad; each one is only logged unless a subclass acts on it.
 */
public abstract class AdListener {
    public static final String TAG = "Ads";

    /** The ad was closed. */
    public void b() {
        Log.d(TAG, "closed");
    }

    /** The ad failed to load. */
    public void c(int errorCode) {
        Log.d(TAG, "failed to load: " + errorCode);
    }

    /** The ad was opened. */
    public void e() {
        Log.d(TAG, "opened");
    }

    /** The ad has loaded. */
    public void f() {
        Log.d(TAG, "loaded");
    }

    /** The user left the app from the ad. */
    public void g() {
        Log.d(TAG, "left application");
    }

    /** The ad was seen. */
    public void h() {
        Log.d(TAG, "impression");
    }
}
