/*
 * Bolts continuation that, after the preceding task finishes, opens StartVPNServiceShadowActivity
 * with a stop extra from the service's application context and logs the event under the service
 * logger's tag.
 */
package app.vpn.service;

import android.content.Context;
import android.content.Intent;

import com.anchorfree.hydrasdk.vpnservice.AFVpnService;
import com.anchorfree.hydrasdk.vpnservice.StartVPNServiceShadowActivity;

import app.vpn.logging.Logger;
import bolts.Continuation;
import bolts.Task;

public final class StopPermissionAction implements Continuation {
    public final AFVpnService vpnService;
    public StopPermissionAction(AFVpnService vpnService) {
        this.vpnService = vpnService;
    }

    @Override
    public final Object then(Task task) {
        Context appContext = vpnService.getApplicationContext();
        // FLAG_ACTIVITY_NEW_TASK is needed because an application context, not an activity, starts
        // the activity; the extra is the key extra:stop set to true.
        appContext.startActivity(new Intent(appContext, StartVPNServiceShadowActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("extra:stop", true));
        Logger.delegate.log(vpnService.logger.tag, "Stop permission dialog");
        return null;
    }
}
