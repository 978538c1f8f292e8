/*
 * Wraps a settings Bundle so it can cross processes as a Parcelable. writeToParcel writes only the
 * bundle, and the CREATOR reads it back with this class's class loader.
 */
package app.vpn.task;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings handed to the VPN service, alone or inside the reconnect settings; they travel as a
 * Bundle.
 */
public class ServiceConfig implements Parcelable {
    public static final Creator<ServiceConfig> CREATOR = new Creator<ServiceConfig>() {
        @Override
        public ServiceConfig createFromParcel(Parcel in) {
            // The class loader is used when the bundle's values are unparceled, so custom
            // Parcelable values in the settings need classes it can load.
            return new ServiceConfig(in.readBundle(ServiceConfig.class.getClassLoader()));
        }

        @Override
        public ServiceConfig[] newArray(int size) {
            return new ServiceConfig[size];
        }
    };

    public final Bundle settings;

    public ServiceConfig(Bundle settings) {
        this.settings = settings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null bundle is written as a null marker and comes back as null settings.
        dest.writeBundle(settings);
    }
}
