package app.vpn.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The VPN interface parameters: DNS servers and routes. It travels as JSON in the start bundle.
 */
public class SessionState {
    public final String primaryDns;
    public final String secondaryDns;
    public final List<Route> routes;

    public SessionState(Builder builder) {
        this.primaryDns = builder.primaryDns;
        this.secondaryDns = builder.secondaryDns;
        // The builder's list is kept, not copied, so later changes to it show here.
        this.routes = builder.routes;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "SessionState{primaryDns=" + primaryDns + ", secondaryDns=" + secondaryDns + ", routes=" + routes + '}';
    }

    /**
     * By default all traffic is routed through the tunnel.
     */
    public static class Builder {
        public String primaryDns = "8.8.8.8";
        public String secondaryDns = "8.8.4.4";
        public List<Route> routes = new ArrayList<>(Collections.singletonList(new Route("0.0.0.0", 0)));

        public SessionState build() {
            return new SessionState(this);
        }
    }
}
