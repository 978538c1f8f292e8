/*
 * Reports screen on and off broadcasts to one remote callback, delivering true for screen on and
 * false for screen off.
 */
package app.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import d.d.b.callback.RemoteCallback;

public class ScreenReceiver extends BroadcastReceiver {
    public RemoteCallback<Boolean> listener;

    public void register(Context c, RemoteCallback<Boolean> callback) {
        listener = callback;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        c.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context c, Intent i) {
        // Read into a local once so the null check and the delivery see the same callback; any
        // exception from deliver is discarded.
        RemoteCallback<Boolean> current = listener;
        if (current != null) {
            try {
                current.deliver(Intent.ACTION_SCREEN_ON.equals(i.getAction()));
            } catch (Exception e) {
            }
        }
    }
}
