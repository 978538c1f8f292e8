package app.hydra.core;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.api.response.Credentials;

import d.d.b.callback.ResultListener;
import app.vpn.status.HydraException;
import app.vpn.service.VpnState;
import app.vpn.sdk.service.config.Details;
import app.vpn.dispatch.FetchSessionInfoTask;
import bolts.Task;

/**
 * Builds a SessionInfo from session details, then fetches the current report to finish it.
 */
public class StateCallback implements ResultListener {
	public final StateCallbackWrapper wrapper;
	public final VpnState vpnState;

	public StateCallback(StateCallbackWrapper wrapper, VpnState vpnState) {
		this.wrapper = wrapper;
		this.vpnState = vpnState;
	}

	@Override
	public void onResult(Object obj) {
		Details details = (Details) obj;
		SessionInfo.Builder builder = new SessionInfo.Builder();
		// With no details, an empty config and token are used so later readers do not need null
		// checks on them.
		if (details == null) {
			builder.config = SessionConfig.empty();
			builder.token = "";
			builder.credentials = null;
		} else {
			// The session config and the start response are read back from the JSON stored in the
			// details extras.
			SessionConfig sessionConfig = SessionManager.createGson().fromJson(
					details.extras.getString("params:session"),
					SessionConfig.class);
			// A missing extra makes fromJson return null, which leaves that builder field null.
			Credentials credentials = SessionManager.createGson().fromJson(
					details.extras.getString("vpn_start_response"), Credentials.class);
			builder.config = sessionConfig;
			builder.token = details.token;
			builder.credentials = credentials;
		}
		ConnectResultHandler resultHandler = new ConnectResultHandler(this, builder);
		// Called before HydraSdk.taskRunner is read; keep this order.
		HydraSdk.checkInit();
		// Runs after the control task on a background thread, so the caller is not blocked;
		// ConnectResultHandler finishes the builder.
		HydraSdk.taskRunner.getControlTask().continueWith(new FetchSessionInfoTask(resultHandler), Task.BACKGROUND_EXECUTOR, null);
	}

	@Override
	public void onError(HydraException exception) {
		// Errors go straight to the wrapped delegate, and no report is fetched.
		this.wrapper.delegate.onError(exception);
	}
}
