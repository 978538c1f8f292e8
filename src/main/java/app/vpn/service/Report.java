/*
 * Holds the lists of reached and failed servers for one connection and carries them between
 * processes. Both lists are written with writeTypedList and read back with ServerInfo's creator,
 * in the order reached first, failed second.
 */
package app.vpn.service;

import android.os.Parcel;
import android.os.Parcelable;

import app.hydra.core.vpn.ServerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The report of a connection: the servers it reached and the ones that failed.
 */
public class Report implements Parcelable {
    public static final Creator<Report> CREATOR = new Creator<Report>() {
        @Override
        public Report createFromParcel(Parcel in) {
            // The read order must match writeToParcel: the first list read becomes servers and the
            // second becomes failedServers.
            return new Report(in.createTypedArrayList(ServerInfo.CREATOR), in.createTypedArrayList(ServerInfo.CREATOR));
        }

        @Override
        public Report[] newArray(int size) {
            return new Report[size];
        }
    };

    public final List<ServerInfo> servers;
    public final List<ServerInfo> failedServers;

    public Report(List<ServerInfo> servers, List<ServerInfo> failedServers) {
        this.servers = servers;
        this.failedServers = failedServers;
    }

    /**
     * Gives two new, empty, mutable lists, so a report with no servers still has non-null fields.
     */
    public static Report empty() {
        return new Report(new ArrayList<ServerInfo>(), new ArrayList<ServerInfo>());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a null marker and comes back as null, not as an empty list.
        dest.writeTypedList(servers);
        dest.writeTypedList(failedServers);
    }
}
