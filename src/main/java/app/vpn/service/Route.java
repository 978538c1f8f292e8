/*
 * Parcelable value holding an address string and an integer mask, written to and read from a
 * parcel in that order, and compared on both fields.
 */
package app.vpn.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  CIDR route entry
 */
public class Route implements Parcelable {
    public static final Creator<Route> CREATOR = new Creator<Route>() {
        public Route createFromParcel(Parcel in) {
            return new Route(in);
        }
        public Route[] newArray(int size) {
            return new Route[size];
        }
    };
    public final String address;
    public final int mask;
    public Route(Parcel in) {
        address = in.readString();
        mask = in.readInt();
    }
    public Route(String address, int mask) {
        this.address = address;
        this.mask = mask;
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeInt(mask);
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is used instead of instanceof, so an instance of a subclass never
        // equals a Route.
        if (o == null || Route.class != o.getClass()) return false;

        Route route = (Route) o;

        if (mask != route.mask) return false;
        // Both equals and hashCode dereference address, so they need a non-null address.
        return address.equals(route.address);

    }
    @Override
    public int hashCode() {
        int result = address.hashCode();
        // The address hash and the mask are combined with the multiplier 31: an address hash of 10
        // with mask 24 gives 31*10+24 = 334.
        result = 31 * result + mask;
        return result;
    }
    @Override
    public String toString() {
        return "Route{" +
                "route='" + address + '\'' +
                ", mask=" + mask +
                '}';
    }
}
