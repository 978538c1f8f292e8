/*
 * When the interstitial ad closes, this runs the action named by the activity's button label:
 * "Connect" prepares and then connects, and "Disconnect" disconnects. The activity is kept in a
 * final field.
 */
package app.vpn.ui;

import com.abb.vpn.Activities.ContentsActivity;

import com.google.android.gms.ads.AdListener;

public class ContentsConnectListener extends AdListener {
    public final ContentsActivity activity;
    public ContentsConnectListener(ContentsActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onAdClosed() {
        if (activity.buttonLabel.equals("Connect")) {
            activity.prepareConnection();
            activity.connect();
        } else {
            // Any other label value makes closing the ad leave the connection as it is.
            if (!activity.buttonLabel.equals("Disconnect")) {
                return;
            }
            activity.disconnect();
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onAdLoaded() {
    }
}
