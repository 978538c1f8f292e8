package app.hydra.core;

import com.anchorfree.hydrasdk.HydraSdk;

import d.d.b.callback.ResultListener;
import app.vpn.status.HydraException;
import app.vpn.service.Report;

/**
 * Completes a session-state query. A failed report fetch still yields a state with an empty
 * report, so the caller only ever gets onResult.
 */
public class ConnectResultHandler implements ResultListener {

    public final StateCallback loginCallback;
    public final SessionInfo.Builder builder;

    public ConnectResultHandler(StateCallback loginCallback, SessionInfo.Builder builder) {
        this.loginCallback = loginCallback;
        this.builder = builder;
    }

    @Override
    public void onResult(Object obj) {
        Report report = (Report) obj;
        StateCallback loginCallback = this.loginCallback;
        ResultListener callback = loginCallback.wrapper.delegate;
        SessionInfo.Builder builder = this.builder;
        builder.settings = report;
        builder.state = HydraSdk.publicState(loginCallback.vpnState);
        builder.tag = HydraSdk.clientInfo.getCarrierId();
        callback.onResult(new SessionInfo(builder));
    }

    @Override
    public void onError(HydraException exception) {
        StateCallback loginCallback = this.loginCallback;
        ResultListener callback = loginCallback.wrapper.delegate;
        SessionInfo.Builder builder = this.builder;
        builder.settings = Report.empty();
        builder.state = HydraSdk.publicState(loginCallback.vpnState);
        builder.tag = HydraSdk.clientInfo.getCarrierId();
        callback.onResult(new SessionInfo(builder));
    }
}
