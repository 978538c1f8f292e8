/*
 * Either shows a stop notice or runs the VPN consent step. For consent, onCreate asks
 * VpnService.prepare for a consent screen, and onActivityResult passes the outcome to the consent
 * callback on the running service, found through VpnServiceRef.
 */
package com.anchorfree.hydrasdk.vpnservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import app.hydra.core.CompletionAdapter;
import app.vpn.service.VpnServiceRef;
import app.vpn.status.VpnException;

/**
 * The invisible activity the VPN service opens: it asks the user's consent to the VPN and hands
 * the answer to the waiting start; with "extra:stop" it tells the user the VPN was stopped.
 */
public class StartVPNServiceShadowActivity extends Activity {
    static final int REQUEST_CONSENT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("extra:stop", false)) {
            new AlertDialog.Builder(this)
                    .setMessage("The VPN was stopped: another app took over the VPN.")
                    .setPositiveButton(android.R.string.ok, null)
                    .setOnDismissListener(dialog -> finish())
                    .show();
            // Returning here keeps the consent flow from running, and the dialog's dismiss
            // listener finishes the activity.
            return;
        }
        // VpnService.prepare returns null when consent was already given, so no consent screen is
        // shown.
        Intent consent = VpnService.prepare(this);
        if (consent != null) {
            startActivityForResult(consent, REQUEST_CONSENT);
        } else {
            // Sending earlier consent through the result path completes the waiting start the same
            // way a granted screen does.
            onActivityResult(REQUEST_CONSENT, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AFVpnService service = (AFVpnService) VpnServiceRef.service;
        // When the service or its pending consent is gone by the time the user answers, the result
        // is dropped and the activity only finishes.
        if (requestCode == REQUEST_CONSENT && service != null && service.consent != null) {
            if (resultCode == RESULT_OK) {
                new CompletionAdapter().handle(service.consent);
            } else {
                service.consent.onError(new VpnException(-4, "VPN permissions were not granted"));
            }
        }
        finish();
    }
}
