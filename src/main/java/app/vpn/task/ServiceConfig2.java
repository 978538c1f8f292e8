package app.vpn.task;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable holder for filters, flags and a nested config; the field order in writeToParcel must
 * match the Parcel constructor exactly.
 */
public class ServiceConfig2 implements Parcelable {

    public boolean              enabled = true;

    public boolean              ready   = false;

    public boolean isReady() {
        return ready;
    }

    public ServiceConfig controller;

    public List<LevelFilter>    filters = new ArrayList<>();

    public ServiceConfig2(){}

    public ServiceConfig2(Parcel in) {
        // The array comes back as Parcelable[], so each element is cast back to LevelFilter; every
        // filter subclass must itself be parcelable.
        Parcelable[] pl= in.readParcelableArray(LevelFilter.class.getClassLoader());

        filters = new ArrayList<>();
        for (Parcelable p: pl) {
            filters.add((LevelFilter)p);
        }

        // Booleans are written as single bytes, 1 for true and 0 for false.
        enabled = in.readByte()             != 0x0;
        ready   = in.readByte()             != 0x0;
        controller = in.readParcelable(ServiceConfig.class.getClassLoader());
    }

    public static final Creator<ServiceConfig2> CREATOR = new Creator<ServiceConfig2>() {
        @Override
        public ServiceConfig2 createFromParcel(Parcel in) {
            return new ServiceConfig2(in);
        }

        @Override
        public ServiceConfig2[] newArray(int size) {
            return new ServiceConfig2[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first because the constructor reads the filter array first.
        dest.writeParcelableArray(filters.toArray(new LevelFilter[0]), flags);
        dest.writeByte((byte) (enabled ? 0x1 : 0x0));
        dest.writeByte((byte) (ready ? 0x1 : 0x0));
        dest.writeParcelable(controller, flags);
    }
}
