/*
 * Pushes a new config to a Hydra that is running or starting. It rebuilds the config string with
 * the open tunnel's descriptor in place of %FD%. That string goes to NativeUpRu under the owner's
 * lock. When Hydra is neither running nor has a pending start, it only logs and returns.
 */
package app.vpn.hydra;

import android.os.ParcelFileDescriptor;

import com.anchorfree.hdr.AFHydra;
import com.anchorfree.hydrasdk.vpnservice.AFVpnService;

import app.vpn.logging.Logger;
import app.vpn.service.ServiceCallbacks;
import app.vpn.sdk.service.config.Details;
import app.vpn.status.ServiceException;

import java.util.concurrent.Callable;

public final class UpdateConfigTask implements Callable {
    public final HydraTransport owner;
    public final Details config;

    public UpdateConfigTask(HydraTransport owner, Details config) {
        this.owner = owner;
        this.config = config;
    }

    @Override
    public final Object call() throws ServiceException {
        Logger.sink.debug(owner.logger.tag, "Started updateConfig");
        // Proceeds when either Hydra is running or a start is pending; both flags are read without
        // holding the owner's lock.
        if (!owner.isHydraRunning && owner.startListener == null) {
            Logger.sink.debug(owner.logger.tag, "Tried to update config with hydra not running or with startListener");
        } else {
            String template = config.configTemplate;
            ServiceCallbacks tunFactory = owner.vpnTunFactory;
            if (tunFactory == null) {
                throw new IllegalStateException("vpnTunFactory was not initiated. Call VpnTransport.init(VpnTunFactory, Bundle) first.");
            }
            ParcelFileDescriptor descriptor = ((AFVpnService) tunFactory).vpnInterface;
            if (descriptor == null) {
                // No open tunnel means no descriptor to substitute, so the update fails with
                // ServiceException instead of sending a config without one.
                throw new ServiceException("Vpn tunnel doen't exist");
            }
            // Reuses the existing interface's descriptor instead of building a new tunnel, so the
            // tunnel's routes and DNS stay as they were.
            String hydraConfig = template.replaceAll("%FD%", String.valueOf(descriptor.getFd()));
            synchronized (owner) {
                Logger.sink.debug(owner.logger.tag, "performActualUpdateConfig");
                AFHydra.NativeUpRu(hydraConfig);
            }
        }
        Logger.sink.debug(owner.logger.tag, "updateConfig completed");
        // Returns null in both branches; the completion log above is written even when the update
        // was skipped.
        return null;
    }
}
