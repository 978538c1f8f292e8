package com.abb.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.abb.vpn.Activities.MainActivity;
import com.anchorfree.hydrasdk.HydraSdk;
import com.northghost.ucr.UCRService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVpnService;

import app.stub.api.ApiServer;
import app.vpn.VpnFixture;
import app.vpn.hydra.SdkServiceImpl;
import app.vpn.status.HydraException;
import d.d.b.callback.ResponseObserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run of the app: the local API server, the app's API setting pointed at it,
 * the SDK's bound services created and their binders registered as Android would bind them, and
 * the user's VPN consent. The tunnel the VPN service's builder gets is the host's too: tests and
 * the start run with the VPN tests' {@code app.vpn.VpnFixture.TunBuilder} shadow.
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ApiServer api;
    public final List<ServiceController<? extends Service>> services = new ArrayList<>();

    public AppHost() throws IOException {
        // Running with -Dapplog=true prints the app's log to stdout.
        if (Boolean.getBoolean("applog")) {
            ShadowLog.stream = System.out;
        }
        // Port 0 takes a free port; baseUrl reports it.
        api = new ApiServer(0);
        api.start();
        // commit writes synchronously, so the URL is stored before any screen reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(MainActivity.PREF_API_BASE_URL, api.baseUrl()).commit();
        // Both services are registered before any activity binds to them.
        bind(SdkServiceImpl.class);
        bind(UCRService.class);
        // the user's VPN consent is given, as on a device where it was given before
        ShadowVpnService.setPrepareResult(null);
    }

    private void bind(Class<? extends Service> type) {
        Intent intent = new Intent(app, type);
        ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
        services.add(controller);
        // one binder per component: the app binds each by an intent that names only it
        ComponentName name = new ComponentName(app, type);
        // Registers the binder for an intent naming only the component, the form the app binds
        // with.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name,
                controller.get().onBind(intent));
    }

    /** Stops the VPN, waiting for the stop to end. */
    public static void stopVpn() {
        AtomicBoolean done = new AtomicBoolean();
        // Either an error or completion ends the wait; a failed stop is not raised.
        HydraSdk.stopVPN("test", new ResponseObserver() {
            @Override
            public void onError(HydraException e) {
                done.set(true);
            }

            @Override
            public void complete() {
                done.set(true);
            }
        });
        await(done::get);
    }

    public void close() {
        // Services are destroyed before the API server they talk to stops.
        for (ServiceController<? extends Service> controller : services) {
            controller.destroy();
        }
        api.stop();
    }

    /**
     * Runs the main looper until the condition holds.
     */
    public static void await(BooleanSupplier condition) {
        // The same wait as the VPN tests use.
        VpnFixture.await(condition);
    }
}
