/*
 * Converts the outcome of a VPN state query into a SessionInfo for the delegate listener reached
 * through the StateCallback's wrapper. Success and failure both fill the shared builder with the
 * current public state and carrier id, so the delegate only ever gets onResult.
 */
package app.hydra.core;

import com.anchorfree.hydrasdk.HydraSdk;

import d.d.b.callback.ResultListener;
import app.vpn.status.HydraException;
import app.vpn.service.Report;

public class ConnectResultHandler implements ResultListener {

    public final StateCallback stateCallback;
    public final SessionInfo.Builder builder;

    public ConnectResultHandler(StateCallback stateCallback, SessionInfo.Builder builder) {
        this.stateCallback = stateCallback;
        this.builder = builder;
    }

    @Override
    public void onResult(Object obj) {
        Report report = (Report) obj;
        StateCallback stateCallback = this.stateCallback;
        ResultListener callback = stateCallback.wrapper.delegate;
        SessionInfo.Builder builder = this.builder;
        builder.settings = report;
        builder.state = HydraSdk.publicState(stateCallback.vpnState);
        builder.tag = HydraSdk.clientInfo.getCarrierId();
        callback.onResult(new SessionInfo(builder));
    }

    @Override
    public void onError(HydraException exception) {
        StateCallback stateCallback = this.stateCallback;
        ResultListener callback = stateCallback.wrapper.delegate;
        SessionInfo.Builder builder = this.builder;
        // On failure the exception is not passed on; the delegate receives a SessionInfo whose
        // settings are an empty Report.
        builder.settings = Report.empty();
        builder.state = HydraSdk.publicState(stateCallback.vpnState);
        builder.tag = HydraSdk.clientInfo.getCarrierId();
        callback.onResult(new SessionInfo(builder));
    }
}
