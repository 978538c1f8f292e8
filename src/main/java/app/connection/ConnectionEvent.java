/*
 * Holds the fields shared by every connection analytics event and flattens them into an Android
 * Bundle for dispatch. Callers fill it through chained setters that each return this. Subclasses
 * set eventName in their constructors and extend toBundle by calling it first and then adding
 * their own keys. setError maps a throwable to an error text and a numeric errorCode, and toBundle
 * refuses to build a payload without a reason.
 */
package app.connection;

import android.os.Bundle;
import android.text.TextUtils;

import app.vpn.dispatch.ConnectionAttemptId;
import app.vpn.sdk.log.EventLogger;
import app.vpn.status.VpnException;

public class ConnectionEvent {
    public final EventLogger logger = new EventLogger(this.eventName);
    public String eventName;
    public Bundle extras;
    public String hydraVersion;
    public String protocol;
    public String reason;
    public String serverIp;
    public int serverPort;
    public String sessionId;

    public long startTime;
    public String connectionId;
    public String error;
    public String notes;
    public int errorCode;

    public ConnectionEvent() {
        // These defaults make unset strings drop out of the bundle through putIfNotEmpty, and a
        // port of -1 keeps server_port out.
        this.connectionId = "";
        this.startTime = 0L;
        this.serverPort = -1;
        this.serverIp = "";
        this.sessionId = "";
        this.hydraVersion = "";
        this.error = "";
        this.notes = "";
        this.extras = new Bundle();
    }

    public Bundle toBundle() {
        Bundle b = new Bundle();
        // Extras go in first, so any extra that shares a key with a named field below is
        // overwritten.
        b.putAll(this.extras);
        putIfNotEmpty(b, "caid", this.connectionId);
        b.putLong("catime", this.startTime);
        b.putInt("error_code", this.errorCode);
        putIfNotEmpty(b, "error", this.error);
        putIfNotEmpty(b, "notes", this.notes);
        if (this.serverPort >= 0) {
            b.putInt("server_port", this.serverPort);
        }
        putIfNotEmpty(b, "protocol", this.protocol);
        putIfNotEmpty(b, "server_ip", this.serverIp);
        // Reason is required: a null or empty reason throws IllegalArgumentException instead of
        // returning a partly filled bundle.
        if (this.reason != null && this.reason.length() != 0) {
            b.putString("reason", this.reason);
            putIfNotEmpty(b, "session_id", this.sessionId);
            putIfNotEmpty(b, "hydra_version", this.hydraVersion);
            return b;
        } else {
            throw new IllegalArgumentException("Value with key reason must be non empty");
        }
    }

    /**
     * Copies the attempt id into caid and its time into catime.
     */
    public ConnectionEvent setAttempt(ConnectionAttemptId attempt) {
        this.connectionId = attempt.attemptId;
        this.startTime = attempt.timeMillis;
        return this;
    }

    /**
     * Error code 0 with empty text means no error, and any non-null throwable starts at 1.
     * Retryable VpnException codes give 2 with the text "<code> <message>", so code c with message
     * m becomes "c m". Codes -10 and -6 give 6 and 4 with the message alone. The retryable test
     * runs first and wins for any code it accepts. Other VpnExceptions keep 1 with their message,
     * other throwables keep 1 with their class simple name, and both of these log the message.
     */
    public ConnectionEvent setError(Throwable e) {
        if (e != null) {
            this.errorCode = 1;
            if (e instanceof VpnException) {
                int c = ((VpnException) e).code;
                if (VpnException.isRetryable(c)) {
                    this.error = c + " " + e.getMessage();
                    this.errorCode = 2;
                } else if (c == -10) {
                    this.error = e.getMessage();
                    this.errorCode = 6;
                } else if (c == -6) {
                    this.error = e.getMessage();
                    this.errorCode = 4;
                } else {
                    this.error = e.getMessage();
                    this.logger.error(e.getMessage());
                }
            } else {
                this.error = e.getClass().getSimpleName();
                this.logger.error(e.getMessage());
            }
        } else {
            this.error = "";
            this.errorCode = 0;
        }
        return this;
    }

    public ConnectionEvent setProtocol(String p) {
        this.protocol = p;
        return this;
    }

    public int getServerPort() {
        return this.serverPort;
    }

    public ConnectionEvent setServerPort(int p) {
        this.serverPort = p;
        return this;
    }

    public String getServerIp() {
        return this.serverIp;
    }

    public ConnectionEvent setServerIp(String ip) {
        this.serverIp = ip;
        return this;
    }

    public String getHydraVersion() {
        return this.hydraVersion;
    }

    public ConnectionEvent setHydraVersion(String hv) {
        this.hydraVersion = hv;
        return this;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public ConnectionEvent setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public ConnectionEvent setReason(String r) {
        this.reason = r;
        return this;
    }

    public ConnectionEvent setConnectionId(String caid) {
        this.connectionId = caid;
        return this;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either one leaves the key out.
     */
    public void putIfNotEmpty(Bundle b, String key, String v) {
        if (!TextUtils.isEmpty(v)) {
            b.putString(key, v);
        }
    }

    public ConnectionEvent setExtras(Bundle extras) {
        this.extras = extras;
        return this;
    }

    public String getConnectionId() {
        return this.connectionId;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public Bundle getExtras() {
        return this.extras;
    }

    public ConnectionEvent setStartTime(long v) {
        this.startTime = v;
        return this;
    }

    public ConnectionEvent setNotes(String n) {
        this.notes = n;
        return this;
    }

    public String getReason() {
        return this.reason;
    }

    public String getProtocol() {
        return this.protocol;
    }
}
