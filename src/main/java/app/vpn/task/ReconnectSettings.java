/*
 * Parcelable bundle of reconnect flags, a list of level filters and the service configuration.
 * writeToParcel and the Parcel constructor must handle the fields in the same order: filter array,
 * enabled byte, ready byte, then serviceSettings. Changing one requires the same change in the
 * other.
 */
package app.vpn.task;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ReconnectSettings implements Parcelable {

    public boolean              enabled = true;

    public boolean              ready   = false;

    public boolean isReady() {
        return ready;
    }

    public ServiceConfig serviceSettings;

    public List<LevelFilter>    filters = new ArrayList<>();

    public ReconnectSettings(){}

    public ReconnectSettings(Parcel in) {
        // Each element is rebuilt through its concrete class's CREATOR and then cast, so every
        // stored object must be a LevelFilter subclass.
        Parcelable[] filterArray= in.readParcelableArray(LevelFilter.class.getClassLoader());

        filters = new ArrayList<>();
        for (Parcelable p: filterArray) {
            filters.add((LevelFilter)p);
        }

        // Booleans travel as single bytes, and any nonzero byte reads back as true.
        enabled = in.readByte()             != 0x0;
        ready   = in.readByte()             != 0x0;
        serviceSettings = in.readParcelable(ServiceConfig.class.getClassLoader());
    }

    public static final Creator<ReconnectSettings> CREATOR = new Creator<ReconnectSettings>() {
        @Override
        public ReconnectSettings createFromParcel(Parcel in) {
            return new ReconnectSettings(in);
        }

        @Override
        public ReconnectSettings[] newArray(int size) {
            return new ReconnectSettings[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The filters are written as an array so the constructor can read them back with
        // readParcelableArray.
        dest.writeParcelableArray(filters.toArray(new LevelFilter[0]), flags);
        dest.writeByte((byte) (enabled ? 0x1 : 0x0));
        dest.writeByte((byte) (ready ? 0x1 : 0x0));
        dest.writeParcelable(serviceSettings, flags);
    }
}
