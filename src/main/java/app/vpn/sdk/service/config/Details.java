/*
 * Holds a started session's data and carries it between processes as a Parcelable. writeToParcel
 * and the CREATOR's createFromParcel handle the six fields in one fixed order: token, extras,
 * config template, native options, VPN parameters and app policy. The VPN parameters are not
 * Parcelable, so they cross as a Gson JSON string and are parsed back on read. The bundle and the
 * app policy use their own parcel formats.
 */
package app.vpn.sdk.service.config;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.vpn.service.SessionState;
import app.vpn.service.model.ConnectParams;

import com.google.gson.Gson;

/**
 * A started session: its token and extras (the session config and the start response as JSON),
 * and for the transport the config template, native options, VPN interface parameters and app
 * policy.
 */
public class Details implements Parcelable {
    public static final Creator<Details> CREATOR = new Creator<Details>() {
        @Override
        public Details createFromParcel(Parcel in) {
            // Reads must follow the write order exactly, because a parcel carries no field names;
            // swapping two reads would give each field the other's data or fail.
            return new Details(in.readString(), in.readBundle(Details.class.getClassLoader()), in.readString(),
                    in.readString(), new Gson().fromJson(in.readString(), SessionState.class),
                    in.readParcelable(ConnectParams.class.getClassLoader()));
        }

        @Override
        public Details[] newArray(int size) {
            return new Details[size];
        }
    };

    public final String token;
    public final Bundle extras;
    public final String configTemplate;
    public final String nativeOptions;
    public final SessionState vpnParams;
    public final ConnectParams tunnelSettings;

    public Details(String token, Bundle extras, String configTemplate, String nativeOptions,
                   SessionState vpnParams, ConnectParams tunnelSettings) {
        this.token = token;
        this.extras = extras;
        this.configTemplate = configTemplate;
        this.nativeOptions = nativeOptions;
        this.vpnParams = vpnParams;
        this.tunnelSettings = tunnelSettings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeBundle(extras);
        dest.writeString(configTemplate);
        dest.writeString(nativeOptions);
        dest.writeString(new Gson().toJson(vpnParams));
        dest.writeParcelable(tunnelSettings, flags);
    }
}
