/*
 * A Bolts continuation that, when the previous task succeeded, hands the rest of session setup to
 * the session manager's executor as a SessionRunnable. It returns a task that completes through
 * the given completion source.
 */
package app.hydra.core;

import com.anchorfree.hydrasdk.SessionConfig;

import app.vpn.service.SessionState;
import bolts.Continuation;
import bolts.TaskCompletionSource;
import bolts.Task;

public final class SessionCallback implements Continuation {

	public final SessionManager sessionManager;
	public final SessionState state;
	public final SessionConfig config;
	public final Task parentTask;

	public SessionCallback(SessionManager sessionManager, SessionState state, SessionConfig config,
				Task parentTask) {
		this.sessionManager = sessionManager;
		this.state = state;
		this.config = config;
		this.parentTask = parentTask;
	}

	@Override
	public final Object then(Task task) {
		SessionManager manager = this.sessionManager;
		SessionState state = this.state;
		SessionConfig config = this.config;
		Task parentTask = this.parentTask;
		// A fault skips the runnable and carries the same error down the chain.
		if (task.isFaulted()) {
			return Task.forError(task.getError());
		}
		// The runnable receives this source, so the returned task finishes only when the runnable
		// sets its result or error.
		TaskCompletionSource completionSource = new TaskCompletionSource();
		manager.executor.submit(
				new SessionRunnable(manager, parentTask, config, task, state, completionSource));
		return completionSource.getTask();
	}
}
