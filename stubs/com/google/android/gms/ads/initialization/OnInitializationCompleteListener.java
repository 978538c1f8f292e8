// Stand-in for the ads SDK's listener of its initialisation (that SDK is not on Maven Central).
package com.google.android.gms.ads.initialization;

/**
 * Told when the ads SDK has been initialised.
 */
public abstract class OnInitializationCompleteListener {
    /**
     * In the SDK this is an interface method that takes an InitializationStatus.
     */
    public abstract void onInitializationComplete();
}
