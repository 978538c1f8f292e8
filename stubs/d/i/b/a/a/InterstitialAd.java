// Stand-in for the ads SDK's full-screen ad (that SDK is not on Maven Central): a load succeeds at
// once, and showing the ad closes it at once, so that its listener's events all run.
package d.i.b.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A full-screen ad. Its listener hears each event on the main thread.
 */
public class InterstitialAd {
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public b_2 listener;
    public boolean loaded;
    /** The last request loaded. */
    public d_2 request;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdListener(b_2 listener) {
        this.listener = listener;
    }

    /** Whether an ad is loaded and not yet shown. */
    public boolean a() {
        return loaded;
    }

    /** Shows the loaded ad, which closes at once; an ad is shown once. */
    public void f() {
        if (!loaded) {
            Log.w(b_2.TAG, "show called before an ad loaded");
            return;
        }
        loaded = false;
        listener.e();
        listener.h();
        handler.post(() -> listener.b());
    }

    /** Loads an ad for the request. */
    public void b(d_2 request) {
        this.request = request;
        handler.post(() -> {
            loaded = true;
            listener.f();
        });
    }
}
