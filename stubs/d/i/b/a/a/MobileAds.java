// Stand-in for the ads SDK's entry point (that SDK is not on Maven Central): initialising it
// completes at once.
package d.i.b.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Initialises the ads SDK for the app.
 */
public final class MobileAds {
    /** Set once the SDK was initialised. */
    public static volatile boolean initialized;

    private MobileAds() {
    }

    /** Initialises the SDK; the listener hears it done on the main thread. */
    public static void initialize(Context context, d.i.b.a.a.o.a_2 listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            listener.a();
        });
    }
}
