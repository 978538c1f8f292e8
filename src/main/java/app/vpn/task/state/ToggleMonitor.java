package app.vpn.task.state;

import android.content.Context;

import app.screen.ScreenReceiver;

/**
 * Watches the screen and tells its callback when it turns on or off.
 */
public class ToggleMonitor {

    public interface Callback {
        void onToggle(boolean enabled);
    }

    public final ScreenReceiver receiver = new ScreenReceiver();

    public void start(Context context, Callback callback) {
        // true when the screen turns on, false when it turns off.
        receiver.register(context, screenOn -> callback.onToggle(screenOn));
    }

    public void stop(Context context) {
        // Call after start only; unregistering an unregistered receiver throws
        // IllegalArgumentException.
        context.unregisterReceiver(receiver);
    }
}
