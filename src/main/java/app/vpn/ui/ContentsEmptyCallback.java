/*
 * Receives the ad SDK's initialization-complete notice and does nothing with it; the constructor
 * drops the activity it is given.
 */
package app.vpn.ui;

import com.abb.vpn.Activities.ContentsActivity;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class ContentsEmptyCallback extends OnInitializationCompleteListener {
    public ContentsEmptyCallback(ContentsActivity contentsActivity) {
    }

    @Override
    public void onInitializationComplete() {

    }
}
