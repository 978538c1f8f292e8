package app.vpn.hydra;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An event of the transport's engine, as the text it sent; clients receive it as a parcelable
 * event.
 */
public class Payload implements Parcelable {
    public static final Creator<Payload> CREATOR = new Creator<Payload>() {
        @Override
        public Payload createFromParcel(Parcel in) {
            // Reads the single string that writeToParcel writes; the two must stay in step.
            return new Payload(in.readString());
        }

        @Override
        public Payload[] newArray(int size) {
            return new Payload[size];
        }
    };

    public final String data;

    public Payload(String data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        // Only a string is written, with no file descriptors, so there are no flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
    }
}
