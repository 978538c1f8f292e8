package app.vpn.ui;

import com.abb.vpn.Activities.ContentsActivity.ConnectionHandler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class VpnConnectListener extends AdListener {
    public final ConnectionHandler activity;
    public VpnConnectListener(ConnectionHandler mainActivity) {
        activity = mainActivity;
    }

    /**
     * Preparation runs before connect, as in ContentsConnectListener.
     */
    @Override
    public void onAdClosed() {
        activity.contents.prepareConnection();
        activity.contents.connect();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onAdLeftApplication() {
    }

    /**
     * Same branch as VpnDisconnectListener.onAdLoaded: show() when isLoaded(), else loadAd with a
     * freshly built AdRequest.
     */
    @Override
    public void onAdLoaded() {
        if (activity.contents.interstitialAd.isLoaded()) {
            activity.contents.interstitialAd.show();
        }else {
            // Same fixed id as in VpnDisconnectListener; keep both in step.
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
