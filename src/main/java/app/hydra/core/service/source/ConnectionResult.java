package app.hydra.core.service.source;

import android.os.Bundle;

import app.vpn.service.SessionState;

/**
 * A session ready to start: the built config, the server certificate, the bundles handed to the
 * transport and the VPN interface parameters.
 */
public class ConnectionResult {
    public final String json;
    public final String hydraCert;
    public final Bundle sessionBundle;
    public final Bundle startBundle;
    public final Bundle extras;
    public final SessionState serviceParams;
    /**
     * In milliseconds; 0 when the builder never set it.
     */
    public final int timeoutMs;

    /**
     * The Bundles are shared references rather than copies, so a later change to one shows here.
     */
    public ConnectionResult(ConnectionResultBuilder builder) {
        this.json = builder.json;
        this.hydraCert = builder.hydraCert;
        this.sessionBundle = builder.sessionBundle;
        this.startBundle = builder.startBundle;
        this.extras = builder.extras;
        this.serviceParams = builder.serviceParams;
        this.timeoutMs = builder.timeoutMs;
    }

    public static class ConnectionResultBuilder {
        private String json;
        private String hydraCert;
        private Bundle sessionBundle;
        private Bundle startBundle;
        private Bundle extras;
        private SessionState serviceParams;
        private int timeoutMs;

        public ConnectionResultBuilder json(String json) {
            this.json = json;
            return this;
        }

        public ConnectionResultBuilder hydraCert(String hydraCert) {
            this.hydraCert = hydraCert;
            return this;
        }

        public ConnectionResultBuilder sessionBundle(Bundle sessionBundle) {
            this.sessionBundle = sessionBundle;
            return this;
        }

        public ConnectionResultBuilder startBundle(Bundle startBundle) {
            this.startBundle = startBundle;
            return this;
        }

        public ConnectionResultBuilder extras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public ConnectionResultBuilder serviceParams(SessionState serviceParams) {
            this.serviceParams = serviceParams;
            return this;
        }

        public ConnectionResultBuilder timeoutMs(int timeoutMs) {
            this.timeoutMs = timeoutMs;
            return this;
        }

        /**
         * Unset fields stay null, or 0 for timeoutMs; build checks none of them.
         */
        public ConnectionResult build() {
            return new ConnectionResult(this);
        }
    }
}
