/*
 * Final Bolts continuation of a session start, routing the previous task's outcome either to the
 * listener or to the session manager's error handling.
 */
package app.hydra.core;

import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.api.response.Credentials;

import d.d.b.callback.ResultListener;
import app.vpn.service.SessionState;
import bolts.Continuation;
import bolts.Task;

public final class SessionStartAction implements Continuation {

	public final boolean useCachedConfig;
	public final Credentials credentials;
	public final SessionState state;
	public final SessionConfig config;
	public final ResultListener listener;
	public final SessionManager sessionManager;

	public SessionStartAction(SessionManager sessionManager, boolean useCachedConfig,
				Credentials credentials, SessionState state, SessionConfig config,
				ResultListener listener) {
		this.sessionManager = sessionManager;
		this.useCachedConfig = useCachedConfig;
		this.credentials = credentials;
		this.state = state;
		this.config = config;
		this.listener = listener;
	}

	@Override
	public final Object then(Task task) {
		// The faulted case hands off all start inputs, including useCachedConfig, so the manager can
		// retry or report.
		if (task.isFaulted()) {
			this.sessionManager.handleError(this.useCachedConfig, task.getError(), this.credentials,
					this.state, this.config, this.listener);
		} else {
			// The listener's onError is never called from this class.
			this.listener.onResult(task.getResult());
		}
		// The returned task carries null; the outcome is delivered only through the listener or
		// handleError.
		return null;
	}
}
