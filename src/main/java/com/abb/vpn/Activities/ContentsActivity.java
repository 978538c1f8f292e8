package com.abb.vpn.Activities;

import android.app.Activity;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.abb.vpn.R;
import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.api.data.ServerCredentials;
import com.anchorfree.hydrasdk.api.response.CredentialsServer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import app.vpn.service.VpnState;
import app.vpn.status.HydraException;
import app.vpn.traffic.TrafficSpeed;
import app.vpn.ui.ContentsConnectListener;
import app.vpn.ui.ContentsEmptyCallback;
import app.vpn.ui.ContentsIdleTask;
import app.vpn.ui.ContentsStatusListener;
import app.vpn.ui.TrafficSpeedTask;
import app.vpn.ui.VpnConnectListener;
import app.vpn.ui.VpnDisconnectListener;
import d.d.b.callback.ResponseObserver;
import d.d.b.callback.ResultListener;
import d.d.b.callback.SessionListener;

/**
 * The VPN screen: one button connects or disconnects after an interstitial ad, and the live
 * download and upload speeds are shown while connected.
 */
public class ContentsActivity extends Activity implements SessionListener {
    public static final String CONNECT = "Connect";
    public static final String DISCONNECT = "Disconnect";
    /** The reason sent with each start and stop. */
    public static final String REASON = "m_ui";

    /** The connect button's text: CONNECT or DISCONNECT. */
    public String buttonLabel = CONNECT;
    /** The interstitial shown before each connect and disconnect. */
    public InterstitialAd interstitialAd;
    /**
     * The baseline the speed is measured against: device byte totals and the time they were read.
     */
    public long lastRxBytes;
    public long lastTxBytes;
    public long lastTimeMillis;
    public TrafficSpeed speed;
    /** The VPN's state as the SDK last told it. */
    public VpnState state = VpnState.IDLE;
    public Button buttonConnect;
    public TextView textState;
    public TextView textServer;
    public TextView textDownloading;
    public TextView textUploading;
    /** Runs the speed sampling while the screen lives; null stops it. */
    public Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contents);
        buttonConnect = findViewById(R.id.buttonConnect);
        textState = findViewById(R.id.textState);
        textServer = findViewById(R.id.textServer);
        textDownloading = findViewById(R.id.textDownloading);
        textUploading = findViewById(R.id.textUploading);
        buttonConnect.setText(buttonLabel);
        buttonConnect.setOnClickListener(new ConnectionHandler(this));

        MobileAds.initialize(this, new ContentsEmptyCallback(this));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdListener(new ContentsStatusListener(this));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // The SDK is set up before the listener is added and the status is asked for.
        MainActivity.initSdk(this);
        HydraSdk.addSessionListener(this);
        // Asked once so the button and state text match the VPN even before any session event.
        HydraSdk.getStatus(new ResultListener<VpnState>() {
            @Override
            public void onResult(VpnState current) {
                onSessionStarted(current);
            }

            @Override
            public void onError(HydraException e) {
                onSessionFailed(e);
            }
        });

        // The baseline is set before the first sampling task is posted.
        resetSpeed();
        // The main looper, so the sampling task runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        handler.post(new TrafficSpeedTask(this));
    }

    @Override
    protected void onDestroy() {
        // Removed first, so SDK events stop reaching this activity as it is destroyed.
        HydraSdk.removeSessionListener(this);
        // A null token removes every pending post, so no sampling runs after destroy.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroy();
    }

    /**
     * Measures the speed from now on, so that the first sample of a connection holds only its own
     * traffic.
     */
    public void prepareConnection() {
        resetSpeed();
        textState.setText(R.string.state_connecting);
    }

    public void resetSpeed() {
        // android.net.TrafficStats: byte totals of the whole device, not
        // app.vpn.service.TrafficStats; UNSUPPORTED (-1) where the device does not count.
        lastRxBytes = TrafficStats.getTotalRxBytes();
        lastTxBytes = TrafficStats.getTotalTxBytes();
        lastTimeMillis = System.currentTimeMillis();
    }

    /** Starts the VPN to any country. */
    public void connect() {
        SessionConfig.Builder config = new SessionConfig.Builder();
        config.reason = REASON;
        // A new callback per call, shared with no other request.
        HydraSdk.startVPN(config.build(), new ContentsCallback(this));
    }

    public void disconnect() {
        HydraSdk.stopVPN(REASON, new ContentsCallback(this));
    }

    /**
     * Keeps the state and the button's label: CONNECT only while the VPN is idle.
     */
    @Override
    public void onSessionStarted(VpnState current) {
        // SDK callbacks may arrive off the UI thread, so fields and views change there only.
        runOnUiThread(() -> {
            state = current;
            // Every state other than IDLE, connecting and paused included, offers DISCONNECT.
            buttonLabel = current == VpnState.IDLE ? CONNECT : DISCONNECT;
            buttonConnect.setText(buttonLabel);
            textState.setText(current.name());
        });
    }

    @Override
    public void onSessionFailed(HydraException error) {
        runOnUiThread(() -> textState.setText(getString(R.string.vpn_error, error.getMessage())));
    }

    /**
     * The connect button. With an ad loaded it is shown, and the button's label decides what runs
     * when it closes; else the VPN's state picks connect or disconnect and an ad is loaded first.
     */
    public static class ConnectionHandler implements View.OnClickListener, ResultListener<VpnState> {
        public final ContentsActivity contents;

        public ConnectionHandler(ContentsActivity contents) {
            this.contents = contents;
        }

        @Override
        public void onClick(View view) {
            // The state is asked fresh at each click instead of reading the state field.
            HydraSdk.getStatus(this);
        }

        @Override
        public void onResult(VpnState current) {
            contents.runOnUiThread(() -> {
                if (contents.interstitialAd.isLoaded()) {
                    // The listener is replaced on each click, so only this click's choice runs
                    // when the ad closes.
                    contents.interstitialAd.setAdListener(new ContentsConnectListener(contents));
                    contents.interstitialAd.show();
                } else {
                    // Idle connects and any other state disconnects, once the new ad has loaded.
                    contents.interstitialAd.setAdListener(current == VpnState.IDLE
                            ? new VpnConnectListener(this) : new VpnDisconnectListener(this));
                    contents.interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        }

        @Override
        public void onError(HydraException e) {
            // A failed status query shows the error; no ad is loaded or shown.
            contents.onSessionFailed(e);
        }
    }

    /**
     * The result of a start or stop: the server connected to, none after a stop.
     */
    public static class ContentsCallback implements ResultListener<ServerCredentials>, ResponseObserver {
        public final ContentsActivity contents;

        public ContentsCallback(ContentsActivity contents) {
            this.contents = contents;
        }

        @Override
        public void onResult(ServerCredentials credentials) {
            // A null or empty server list shows no server.
            CredentialsServer server = credentials.getServers() == null || credentials.getServers().isEmpty()
                    ? null : credentials.getServers().get(0);
            // Only the first server is shown.
            show(server == null ? "" : contents.getString(R.string.server, server.getCountry(), server.getAddress()));
        }

        @Override
        public void complete() {
            // After a stop the server text is cleared.
            show("");
        }

        @Override
        public void onError(HydraException e) {
            contents.onSessionFailed(e);
        }

        public void show(String server) {
            contents.runOnUiThread(() -> contents.textServer.setText(server));
            // Posted after the text, so it runs after the text is set.
            contents.runOnUiThread(new ContentsIdleTask(this));
        }
    }
}
