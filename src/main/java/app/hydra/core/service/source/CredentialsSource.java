package app.hydra.core.service.source;

import android.os.Bundle;

import app.vpn.dispatch.ConnectionAttemptId;
import d.d.b.callback.ResultListener;

import java.io.IOException;

import org.json.JSONException;

/**
 * Where the VPN service gets the credentials and the built config of a session from.
 */
public interface CredentialsSource {

    /**
     * Loads the session described by the start bundle, fetching what it needs.
     */
    void loadSession(String id, ConnectionAttemptId attempt, Bundle bundle, ResultListener<ConnectionResult> callback);

    /**
     * Builds the session at once from the bundle and what is cached.
     */
    ConnectionResult createSession(String id, ConnectionAttemptId attempt, Bundle bundle) throws IOException, JSONException;
}
