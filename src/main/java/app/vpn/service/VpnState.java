/*
 * Lists the connection states and carries one between processes as its ordinal. Writing stores
 * ordinal(), and reading indexes values() with that int.
 */
package app.vpn.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state of the VPN connection; it crosses the binder as one int ordinal.
 */
public enum VpnState implements Parcelable {
    IDLE,
    CONNECTING_PERMISSIONS,
    CONNECTING_CREDENTIALS,
    CONNECTING_VPN,
    CONNECTED,
    PAUSED;

    public static final Creator<VpnState> CREATOR = new Creator<VpnState>() {
        @Override
        public VpnState createFromParcel(Parcel in) {
            // The declared order of the constants is the wire format: CONNECTED is written as 4
            // and read back as values()[4]. Reordering constants changes the mapping, and an
            // out-of-range int throws ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public VpnState[] newArray(int size) {
            return new VpnState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
