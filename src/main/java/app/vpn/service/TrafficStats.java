/*
 * Parcelable pair of received and sent byte counts, written to and read from a parcel as two longs
 * in that order, with a readable toString.
 */
package app.vpn.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Network traffic statistics
 */
public class TrafficStats implements Parcelable {
    /**
     * Android uses this to rebuild instances; createFromParcel relies on the Parcel constructor
     * reading the received count first and the sent count second, matching writeToParcel.
     */
    public static final Creator<TrafficStats> CREATOR = new Creator<TrafficStats>() {
        public TrafficStats createFromParcel(Parcel in) {
            return new TrafficStats(in);
        }
        public TrafficStats[] newArray(int size) {
            return new TrafficStats[size];
        }
    };
    public final long bytesRx;
    public final long bytesTx;
    public TrafficStats(Parcel in) {
        bytesRx = in.readLong();
        bytesTx = in.readLong();
    }
    /**
     * The arguments are received bytes first, then sent bytes, the same as the field
     * and parcel order.
     */
    public TrafficStats(long bytesRx, long bytesTx) {
        this.bytesRx = bytesRx;
        this.bytesTx = bytesTx;
    }
    @Override public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both fields are longs, so swapping these two writes would swap the counts on the reading
        // side with no error raised.
        dest.writeLong(bytesRx);
        dest.writeLong(bytesTx);
    }
    @Override
    public String toString() {
        return "TrafficStats{" +
                "bytesRx=" + bytesRx +
                ", bytesTx=" + bytesTx +
                '}';
    }
}
