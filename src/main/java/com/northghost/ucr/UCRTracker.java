package com.northghost.ucr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.ucr.core.ConfigParams;
import app.ucr.core.RemoteServiceSource;
import app.ucr.core.SendSettingsAction;
import app.ucr.core.ServiceSourceHolder;
import app.vpn.logging.Logger;
import bolts.Continuation;
import bolts.Task;

/**
 * The app's side of the tracking service: binds UCRService, sends the settings once, then
 * forwards each event as a command named by the settings' tracking id. Commands wait, in order,
 * until the service is bound.
 */
public class UCRTracker {

    public static final String EXTRA_EVENT = "extra_event";
    public static final String EXTRA_TRACKER = "extra_tracker";
    public static final String EXTRA_PARAMS = "extra_params";

    public static final Logger LOG = new Logger("UCRTracker");

    public final ConfigParams settings;
    public final RemoteServiceSource source = new RemoteServiceSource(new RemoteServiceSource.ConnectionOptions());
    /**
     * The last command sent or waiting; the next one runs after it.
     */
    public Task<Object> last;

    public UCRTracker(Context context, ConfigParams settings) {
        this.settings = settings;
        ServiceSourceHolder holder = new ServiceSourceHolder();
        holder.source = source;
        // The settings command waits on the binding task, so it is sent once the service connects.
        // Every event then chains after it.
        last = source.serviceHolder.getTask().continueWith(new SendSettingsAction(holder, settings));
        // BIND_AUTO_CREATE creates UCRService if it isn't running. The chain is set up first, so
        // no command can miss the connection.
        context.bindService(new Intent(context, UCRService.class), source.connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Tracks one event: its name, its params, and the tracker that reports it ("default", or
     * "internal" for the SDK's own measurements).
     */
    public synchronized void trackEvent(String name, Bundle params, String tracker) {
        final Bundle command = new Bundle();
        command.putString(EXTRA_EVENT, name);
        command.putString(EXTRA_TRACKER, tracker);
        command.putBundle(EXTRA_PARAMS, params);
        // Chaining on last keeps events in call order. synchronized keeps reading and replacing
        // last atomic across threads.
        last = last.continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> previous) throws Exception {
                // continueWith runs even after a failed step. The failure is only logged and this
                // event is still sent.
                if (previous.isFaulted()) {
                    LOG.error(previous.getError());
                }
                // Every step chains after the binding task, so that task has finished by now.
                source.serviceHolder.getTask().getResult().sendCommand(settings.trackingId, command);
                return null;
            }
        });
    }

    /**
     * The user's plan.
     */
    public enum User {
        FREE
    }
}
