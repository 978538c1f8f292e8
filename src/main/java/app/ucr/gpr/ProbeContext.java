/*
 * Carries the configurator, configuration, context and final listener of one probe from
 * GprConfigurator.probe to ProbeResultTask. ProbeResultTask reads them back to cache the config
 * and to report the outcome.
 */
package app.ucr.gpr;

import android.content.Context;

public class ProbeContext implements ProbeResultListener {

    public final GprConfigurator configurator;
    public final GprConfiguration config;
    public final Context context;
    public final ProbeCallback listener;

    public ProbeContext(GprConfigurator configurator, GprConfiguration config, Context context, ProbeCallback listener) {
        this.configurator = configurator;
        this.config = config;
        this.context = context;
        this.listener = listener;
    }

}
