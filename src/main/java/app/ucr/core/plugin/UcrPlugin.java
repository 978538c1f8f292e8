package app.ucr.core.plugin;

import com.northghost.ucr.UCRService;

/**
 * A job the tracking service runs for one client each time the network comes up. The client's
 * settings name its plugins by class, so each has a public no-argument constructor.
 */
public abstract class UcrPlugin {

    /**
     * The client this plugin works for; the service sets it when it makes the plugin.
     */
    public UCRService.ClientEntry client;

    /**
     * Runs each time the network comes up; client is already set.
     */
    public abstract void process(UCRService service);
}
