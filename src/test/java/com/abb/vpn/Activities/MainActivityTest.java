/*
 * Drives MainActivity under Robolectric against the local API server that AppHost starts and
 * points the app's API setting at. One test waits for the sign-in and the "Country: any" label. It
 * then starts a VPN session to "de" through HydraSdk and expects the label to read "Country: de"
 * after a pause and resume. The other test overrides the API setting with a loopback port that has
 * no listener and expects the error label. setUp builds a fresh AppHost before any activity
 * exists, and tearDown closes it.
 */
package com.abb.vpn.Activities;

import static com.abb.vpn.AppHost.await;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.TextView;

import com.abb.vpn.AppHost;
import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.api.data.ServerCredentials;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.vpn.VpnFixture;
import app.vpn.status.HydraException;
import d.d.b.callback.ResultListener;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VpnFixture.TunBuilder.class)
public class MainActivityTest {
    AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // Destroys the created service controllers and stops the API server, so neither outlives
        // the test.
        host.close();
    }

    /** Signs in at start; back on the screen after a VPN session began, it shows its country. */
    @Test
    public void signsInAndShowsTheCountry() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        TextView country = screen.get().textCountry;
        // await runs the main looper until the condition holds; the label only reads "Country:
        // any" once the sign-in has finished.
        await(HydraSdk::isLoggedIn);
        await(() -> country.getText().toString().equals("Country: any"));

        // Holds either the credentials or the HydraException, whichever callback fires; a non-null
        // value means the start has ended either way.
        AtomicReference<Object> started = new AtomicReference<>();
        SessionConfig.Builder config = new SessionConfig.Builder();
        config.virtualLocation = "de";
        HydraSdk.startVPN(config.build(), new ResultListener<ServerCredentials>() {
            @Override
            public void onResult(ServerCredentials credentials) {
                started.set(credentials);
            }

            @Override
            public void onError(HydraException e) {
                started.set(e);
            }
        });
        await(() -> started.get() != null);
        // The value's string is the assertion message, so a failed start shows its error.
        assertTrue(String.valueOf(started.get()), started.get() instanceof ServerCredentials);
        // The label is expected to refresh when the screen comes back, so only this pause and
        // resume brings in "de".
        screen.pause().resume();
        await(() -> country.getText().toString().equals("Country: de"));
        // Waits until the stop completes or fails, so no session is left running into the next
        // test.
        AppHost.stopVpn();
    }

    /** A sign-in the API server never answers is shown on the screen. */
    @Test
    public void showsAFailedSignIn() throws Exception {
        String url;
        // Port 0 lets the OS pick a free loopback port. The socket closes at the end of the try,
        // so the URL names a port where nothing listens and the connection is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            url = "http://127.0.0.1:" + closed.getLocalPort();
        }
        // commit writes synchronously and replaces the URL that AppHost stored, before the
        // activity reads it at setup.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putString(MainActivity.PREF_API_BASE_URL, url).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> main.textError.getText().toString().startsWith("Sign-in failed: "));
        assertTrue(!HydraSdk.isLoggedIn());
    }
}
