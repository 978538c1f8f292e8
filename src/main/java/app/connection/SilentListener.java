/*
 * Supplies a shared listener that ignores every event and serves as EventBus's default.
 */
package app.connection;

import android.os.Bundle;

public final class SilentListener implements EventBus.EventListener {
    public static final SilentListener INSTANCE = new SilentListener();

    // Discards the event.
    @Override
    public final void onEvent(String tag, Bundle tcd) {
    }
}
