/*
 * Carries a VPN server's address and the IPs it resolved to across process boundaries as a
 * Parcelable. writeToParcel writes the address and then the list, and CREATOR reads them back in
 * that same order into a new instance.
 */
package app.hydra.core.vpn;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A VPN server a connection tried: its address and the IPs it resolved to.
 */
public class ServerInfo implements Parcelable {
    public static final Creator<ServerInfo> CREATOR = new Creator<ServerInfo>() {
        @Override
        public ServerInfo createFromParcel(Parcel in) {
            return new ServerInfo(in.readString(), in.createStringArrayList());
        }

        @Override
        public ServerInfo[] newArray(int size) {
            return new ServerInfo[size];
        }
    };

    public final String ip;
    public final List<String> ips;

    public ServerInfo(String ip, List<String> ips) {
        this.ip = ip;
        // A null list becomes an empty one, so ips is never null, including after a parcel round
        // trip.
        this.ips = ips != null ? ips : new ArrayList<String>();
    }

    public String getIp() {
        return ip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ip);
        dest.writeStringList(ips);
    }
}
