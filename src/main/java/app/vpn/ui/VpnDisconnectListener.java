package app.vpn.ui;

import com.abb.vpn.Activities.ContentsActivity.ConnectionHandler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * Listener of the interstitial loaded before a disconnect: the VPN stops only when the ad closes.
 */
public class VpnDisconnectListener extends AdListener {
    public final ConnectionHandler activity;
    public VpnDisconnectListener(ConnectionHandler mainActivity) {
        activity = mainActivity;
    }

    /**
     * Closing the ad disconnects; it does not connect.
     */
    @Override
    public void onAdClosed() {
        activity.contents.disconnect();
    }

    /**
     * On a failed load nothing happens, so no disconnect runs.
     */
    @Override
    public void onAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onAdLeftApplication() {
    }

    /**
     * If isLoaded() is true, show() is called; otherwise an AdRequest is built with this fixed id
     * added and handed to loadAd.
     */
    @Override
    public void onAdLoaded() {
        // Shown now; closing it then disconnects through onAdClosed.
        if (activity.contents.interstitialAd.isLoaded()) {
            activity.contents.interstitialAd.show();
        }else {
            // Same fixed id as in VpnConnectListener; keep both in step.
            activity.contents.interstitialAd.loadAd(new AdRequest.Builder()
                    .addTestDevice("91b511f6-d4ab-4a6b-94fa-e538dfbee85f").build());
        }
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClicked() {
    }
}
