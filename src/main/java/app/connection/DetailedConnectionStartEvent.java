/*
 * Extends the start event with free-text details and network availability, and keeps its duration
 * in duration2 rather than in the inherited field.
 */
package app.connection;

import android.os.Bundle;

public class DetailedConnectionStartEvent extends ConnectionStartEvent {
    public String details;
    public long duration2;
    public float networkAvailability;

    public DetailedConnectionStartEvent() {
        this.duration2 = 0L;
        this.networkAvailability = -1.0f;
        this.details = "";
        this.eventName = "connection_start_detailed";
    }

    public DetailedConnectionStartEvent setDurationMs(long durationMs) {
        this.duration2 = durationMs;
        return this;
    }

    /**
     * Redirected to duration2, so the inherited duration stays 0 and setDuration and setDurationMs
     * have the same effect.
     */
    @Override
    public ConnectionStartEvent setDuration(long durationMs) {
        this.duration2 = durationMs;
        return this;
    }

    public DetailedConnectionStartEvent setDetails(String details) {
        this.details = details;
        return this;
    }

    public DetailedConnectionStartEvent setNetworkAvailability(float networkAvailability) {
        this.networkAvailability = networkAvailability;
        return this;
    }

    @Override
    public Bundle toBundle() {
        Bundle b = super.toBundle();
        if (this.networkAvailability != -1.0f) {
            b.putFloat("network_availability", this.networkAvailability);
        }
        putIfNotEmpty(b, "details", this.details);
        // Written after super.toBundle, this replaces the inherited duration value under the same
        // key, so the bundle carries duration2.
        b.putLong("duration", this.duration2);
        return b;
    }
}
