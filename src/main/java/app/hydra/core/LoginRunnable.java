/*
 * Finishes a login on its thread: logs the user, records an auth telemetry event, then hands the
 * user to the owner's callback.
 */
package app.hydra.core;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.api.response.User;

import java.util.Objects;

public class LoginRunnable implements Runnable {
    public final LoginCallback owner;
    public final User user;

    public LoginRunnable(LoginCallback owner, User user) {
        this.owner = owner;
        this.user = user;
    }

    @Override
    public void run() {
        HydraSdk.logger.info("Login: " + user);
        TelemetryTracker telemetry = HydraSdk.telemetry;
        Objects.requireNonNull(telemetry);
        // Telemetry errors are swallowed so they cannot stop the callback; only a null telemetry
        // object fails before it.
        try {
            telemetry.track("sdk_auth", new DefaultErrorParams(telemetry));
        } catch (Throwable ignored) {
        }
        owner.callback.onResult(user);
    }

}
