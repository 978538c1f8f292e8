/*
 * Single-method callback whose result is restricted to Parcelable types.
 */
package d.d.b.callback;

import android.os.Parcelable;

public interface ParcelableCallback<T extends Parcelable> {
    void deliver(T result);
}
