/*
 * Carries a connection attempt's id and creation time across Android parcels. newAttemptId builds
 * a fresh value from a random UUID and the current wall-clock time. CREATOR rebuilds values from a
 * parcel through the Parcel constructor.
 */
package app.vpn.dispatch;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;
import java.util.UUID;

/**
 * Parcelable id of a connection attempt together with its creation time.
 */
public class ConnectionAttemptId implements Parcelable {

    public static final ConnectionAttemptId EMPTY = new ConnectionAttemptId("", 0);

    public static final Creator<ConnectionAttemptId> CREATOR = new Parcelable.Creator<ConnectionAttemptId>() {
        @Override
        public ConnectionAttemptId createFromParcel(Parcel in) {
            ConnectionAttemptId attemptId = new ConnectionAttemptId(in);
            // Reading EMPTY back from a parcel (same id and time) yields the shared constant, so
            // identity comparison with EMPTY still holds after unparceling.
            return EMPTY.attemptId.equals(attemptId.attemptId) && EMPTY.timeMillis == attemptId.timeMillis
                    ? EMPTY : attemptId;
        }

        @Override
        public ConnectionAttemptId[] newArray(int size) {
            return new ConnectionAttemptId[size];
        }
    };

    public final String attemptId;

    public final long timeMillis;

    public ConnectionAttemptId(String attemptId, long timeMillis) {
        this.attemptId = attemptId;
        this.timeMillis = timeMillis;
    }

    /**
     * Fields are read in the order writeToParcel writes them, the string and then the long.
     * Changing one order without the other would corrupt every read.
     */
    public ConnectionAttemptId(Parcel in) {
        this.attemptId = in.readString();
        this.timeMillis = in.readLong();
    }

    public static ConnectionAttemptId newAttemptId() {
        // The dashes are removed and the letters upper-cased, so
        // 123e4567-e89b-12d3-a456-426614174000 becomes 123E4567E89B12D3A456426614174000, 32 hex
        // characters. A fixed locale keeps the result independent of the device's default locale.
        String id = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase(Locale.ENGLISH);
        // Milliseconds since the epoch by the device clock, so a clock change shifts later values.
        long timeMillis = System.currentTimeMillis();
        return new ConnectionAttemptId(id, timeMillis);
    }

    @Override
    public int describeContents() {
        // The parcel holds only a string and a long, with no file descriptors, so no content flags
        // are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.attemptId);
        dest.writeLong(this.timeMillis);
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("ConnectionAttemptId{");
        // For id ABC and time 1000 the output is ConnectionAttemptId{id='ABC', time=1000}.
        sb.append("id='").append(this.attemptId).append('\'');
        sb.append(", time=").append(this.timeMillis);
        sb.append('}');
        return sb.toString();
    }
}
