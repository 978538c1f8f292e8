/*
 * Abstract ParcelableCallback that keeps the Parcelable's Class object and leaves deliver to
 * subclasses.
 */
package d.d.b.callback;

import android.os.Parcelable;

public abstract class BaseParcelableCallback<T extends Parcelable> implements ParcelableCallback<T> {

    public final Class<T> parcelableClass;

    public BaseParcelableCallback(Class<T> parcelableClass) {
        this.parcelableClass = parcelableClass;
    }
}
