package app.hydra.core;

import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.api.response.Credentials;

import app.vpn.service.SessionState;
import bolts.Task;
import bolts.TaskCompletionSource;
import vpn.hydra.auth.RawResponse;

/**
 * Builds the session from the remote config and the credentials on the manager's executor, and
 * completes the source with the result or the error.
 */
public final class SessionRunnable implements Runnable {
    public final SessionManager manager;
    public final Task parentTask;
    public final SessionConfig config;
    public final Task credentialsTask;
    public final SessionState state;
    public final TaskCompletionSource source;

    public SessionRunnable(SessionManager manager, Task parentTask, SessionConfig config, Task credentialsTask,
                           SessionState state, TaskCompletionSource source) {
        this.manager = manager;
        this.parentTask = parentTask;
        this.config = config;
        this.credentialsTask = credentialsTask;
        this.state = state;
        this.source = source;
    }

    /**
     * The source must still be incomplete; setResult and setError throw IllegalStateException on a
     * completed one.
     */
    @Override
    public void run() {
        try {
            // A failed remote config fetch leaves no remote override; the session is built anyway.
            RawResponse remote = parentTask.isFaulted() ? null : (RawResponse) parentTask.getResult();
            source.setResult(manager.buildSession(remote, config, (Credentials) credentialsTask.getResult(), state));
        } catch (Exception e) {
            // Any exception from the build ends the source with that error, so a waiting start
            // does not hang.
            source.setError(e);
        }
    }
}
