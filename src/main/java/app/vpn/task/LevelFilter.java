/*
 * Base for handlers that react to a HydraException at a given level. accepts() is true when this
 * filter's level is above the event's: with the default of 3, level 2 passes and level 3 does not.
 * Only level goes into a Parcel, so a filter rebuilt from one has a null manager until it is set.
 */
package app.vpn.task;

import android.os.Parcel;
import android.os.Parcelable;

import app.vpn.status.HydraException;

public abstract class LevelFilter implements Parcelable {

    public ReconnectManager manager;

    public final int level;

    public LevelFilter() {
        this(3);
    }

    public LevelFilter(int level) {
        this.level = level;
    }

    public LevelFilter(Parcel in) {
        level = in.readInt();
    }

    public boolean accepts(HydraException message, int level) {
        return this.level > level;
    }

    public abstract void handle(HydraException message, int level);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
    }
}
