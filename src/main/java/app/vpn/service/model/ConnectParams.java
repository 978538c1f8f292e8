package app.vpn.service.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Which apps go through the tunnel: a policy type (0 every app, 1 only the listed packages, 2 all
 * but the listed packages) and the package names it applies to.
 */
public class ConnectParams implements Parcelable {

    public static final Creator<ConnectParams> CREATOR = new Creator<ConnectParams>() {
        @Override
        public ConnectParams createFromParcel(Parcel in) {
            // Read in the order writeToParcel writes: the type, then the list.
            return new ConnectParams(in.readInt(), in.createStringArrayList());
        }

        @Override
        public ConnectParams[] newArray(int size) {
            return new ConnectParams[size];
        }
    };

    public final int type;
    public final List<String> items;

    public ConnectParams(int type, List<String> items) {
        this.type = type;
        // Never null, so a parceled instance always comes back with a list, empty rather than
        // null.
        this.items = items != null ? items : new ArrayList<String>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeStringList(items);
    }
}
