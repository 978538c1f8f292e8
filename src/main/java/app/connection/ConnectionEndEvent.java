/*
 * Builds the analytics payload for a finished connection: the base event fields plus how long it
 * lasted and the bytes moved each way, with the byte counts packed into one JSON string under
 * "traffic".
 */
package app.connection;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionEndEvent extends ConnectionEvent {
    public long duration;
    public long bytesIn;
    public long bytesOut;

    public ConnectionEndEvent() {
        this.eventName = "connection_end";
    }

    public ConnectionEndEvent setDuration(long v) {
        this.duration = v;
        return this;
    }

    public ConnectionEndEvent setBytesIn(long i) {
        this.bytesIn = i;
        return this;
    }

    public ConnectionEndEvent setBytesOut(long o) {
        this.bytesOut = o;
        return this;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putLong("duration", this.duration);
        JSONObject trafficStats = new JSONObject();
        try {
            trafficStats.put("bytes_in", this.bytesIn);
            trafficStats.put("bytes_out", this.bytesOut);
        } catch (JSONException e) {
        }
        // The JSON text is never empty (at least "{}"), so "traffic" is always set; for example,
        // bytesIn 10 and bytesOut 20 give {"bytes_in":10,"bytes_out":20}.
        putIfNotEmpty(bundle, "traffic", trafficStats.toString());
        return bundle;
    }

    public long getDuration() {
        return this.duration;
    }

    public long getBytesIn() {
        return this.bytesIn;
    }

    public long getBytesOut() {
        return this.bytesOut;
    }
}
