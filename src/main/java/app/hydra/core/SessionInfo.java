/*
 * Immutable holder for credentials, session config, report settings and token, copied from a
 * mutable Builder.
 */
package app.hydra.core;

import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.api.response.Credentials;

import app.vpn.service.Report;
import app.vpn.service.VpnState;

public class SessionInfo {

    public final Credentials credentials;
    public final SessionConfig config;
    public final Report settings;
    public final String token;

    /**
     * Only four builder fields are copied; state and tag stay on the Builder and cannot be read
     * from SessionInfo.
     */
    public SessionInfo(Builder builder) {
        this.settings = builder.settings;
        this.config = builder.config;
        this.token = builder.token;
        this.credentials = builder.credentials;
    }

    public static class Builder {
        public VpnState state;
        public SessionConfig config;
        public Credentials credentials;
        public String tag;
        public String token;
        public Report settings;
    }
}
