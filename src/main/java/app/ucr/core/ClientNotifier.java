/*
 * Runs as a task that walks every registered client of the service and lets each client's plugins
 * process the service, then tells the service the round is done. The client list and each plugin
 * list are locked while they are walked. Any failure is swallowed, so onPluginsNotified is still
 * reached.
 */
package app.ucr.core;

import app.ucr.core.plugin.UcrPlugin;

import com.northghost.ucr.UCRService;

public class ClientNotifier implements Runnable {
    public final UCRService service;

    public ClientNotifier(UCRService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            synchronized (service.clients) {
                for (UCRService.ClientEntry entry : service.clients) {
                    // Clients with no plugin list are skipped.
                    if (entry.plugins != null) {
                        synchronized (entry.plugins) {
                            for (UcrPlugin p : entry.plugins) {
                                // A plugin that throws does not keep the others from running
                                try {
                                    p.process(service);
                                } catch (Throwable e) {
                                    // ignored
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // ignored
        }

        service.onPluginsNotified();
    }
}
