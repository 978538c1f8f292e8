package app.vpn.service;

import android.os.Parcel;
import android.os.Parcelable;

import app.vpn.status.HydraException;

/**
 * Carries an error of the VPN service to a remote callback; it crosses the binder as one
 * Serializable.
 */
public class VpnStateEvent implements Parcelable {
    public static final Creator<VpnStateEvent> CREATOR = new Creator<VpnStateEvent>() {
        @Override
        public VpnStateEvent createFromParcel(Parcel in) {
            // The cast throws ClassCastException if the parcel held another Serializable;
            // HydraException and all it holds must be serializable.
            return new VpnStateEvent((HydraException) in.readSerializable());
        }

        @Override
        public VpnStateEvent[] newArray(int size) {
            return new VpnStateEvent[size];
        }
    };

    public final HydraException error;

    public VpnStateEvent(HydraException error) {
        this.error = error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay the only value written, as createFromParcel reads just one.
        dest.writeSerializable(error);
    }
}
