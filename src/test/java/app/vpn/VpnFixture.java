/*
 * Sets up one test's VPN environment. The constructor points the SDK's static hooks (credentials
 * source, task runner, notification config, message server host and port) at this object and at a
 * loopback server socket. It then creates SdkServiceImpl through Robolectric and registers its
 * binder, so the TaskRunner client binds to that instance; close() resets those statics
 * afterwards. When the service asks loadSession for credentials, the bundle is recorded and
 * answered from createSession, unless holdLoad or loadError say otherwise. Session callbacks land
 * in heard, and await drives the main looper until a condition on these lists holds, while
 * TunBuilder replaces VpnService.Builder so establish yields descriptor 7, or null when refuse is
 * set.
 */
package app.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.vpnservice.AFVpnService;
import com.anchorfree.hydrasdk.vpnservice.connectivity.NotificationConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVpnService;

import app.hydra.core.service.source.ConnectionResult;
import app.hydra.core.service.source.CredentialsSource;
import app.vpn.client.ServerConnection;
import app.vpn.dispatch.ConnectionAttemptId;
import app.vpn.dispatch.TaskRunner;
import app.vpn.hydra.SdkServiceImpl;
import app.vpn.service.SessionState;
import app.vpn.service.VpnServiceRef;
import app.vpn.service.VpnState;
import app.vpn.status.HydraException;
import d.d.b.callback.ResponseObserver;
import d.d.b.callback.ResultListener;
import d.d.b.callback.SessionListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the VPN tests: the service created and its binder registered for binding,
 * a client of it, a credentials source, and a tunnel the VpnService builder can establish.
 */
public class VpnFixture implements CredentialsSource, SessionListener {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so close() can destroy the same service instance whose binder was registered.
     */
    public final ServiceController<SdkServiceImpl> controller;
    public final SdkServiceImpl service;
    public final TaskRunner runner;
    /** The start bundles the service loaded sessions with. */
    public final List<Bundle> loads = new CopyOnWriteArrayList<>();
    /** The states and errors the client's session listener heard. */
    public final List<Object> heard = new CopyOnWriteArrayList<>();
    /**
     * When set and holdLoad is false, loadSession reports this error instead of a session;
     * volatile so the test's write is seen by the thread that calls loadSession.
     */
    public volatile HydraException loadError;
    /**
     * Checked before loadError: while true, loadSession records the bundle and returns without
     * answering, so the start stays waiting on credentials.
     */
    public volatile boolean holdLoad;
    /** Stands for the server-to-client endpoint inside the tunnel. */
    public final ServerSocket messageServer;

    public VpnFixture() {
        // the user has consented to the VPN
        ShadowVpnService.setPrepareResult(null);
        HydraSdk.credentialsSource = this;
        try {
            // Port 0 lets the system pick a free port, with a backlog of 5, bound to loopback
            // only; the chosen port is passed to ServerConnection below.
            messageServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            // A failed bind fails the test at once, since the final field could not be set.
            throw new AssertionError(e);
        }
        // Points the service's message connection at this socket, so tests can accept it and write
        // frames to it.
        ServerConnection.host = "127.0.0.1";
        ServerConnection.port = messageServer.getLocalPort();
        // VpnServiceTest reads the "Idle", "Connecting" and "Connected" texts back from
        // notification 1 and looks up the "vpn" channel, so changing them breaks those checks.
        AFVpnService.notificationConfig = new NotificationConfig("vpn", android.R.drawable.ic_lock_lock, null, "VPN",
                null, false, new NotificationConfig.StateMessage(null, "Idle"), null,
                new NotificationConfig.StateMessage(null, "Connected"), new NotificationConfig.StateMessage(null, "Connecting"));
        Intent intent = new Intent(app, SdkServiceImpl.class);
        // create() runs onCreate only; no start command is delivered to the service here.
        controller = Robolectric.buildService(SdkServiceImpl.class, intent).create();
        service = controller.get();
        // Robolectric's bindService hands out this binder for the component, so the runner's bind
        // reaches this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SdkServiceImpl.class),
                service.onBind(intent));
        // Registering the fixture as a session listener fills heard, and HydraSdk.taskRunner lets
        // SDK code reach the same runner.
        runner = new TaskRunner(app, SdkServiceImpl.class.getName());
        runner.sessionListeners.add(this);
        HydraSdk.taskRunner = runner;
    }

    /**
     * Destroys the service first, then clears the statics set by the constructor or during a test,
     * so the next test starts from defaults; a failed socket close is ignored.
     */
    public void close() {
        controller.destroy();
        HydraSdk.taskRunner = null;
        HydraSdk.credentialsSource = null;
        VpnServiceRef.service = null;
        TunBuilder.refuse = false;
        AFVpnService.notificationConfig = null;
        try {
            messageServer.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Passes "us", "m_ui" and an empty bundle to the runner and returns at once; the reply arrives
     * later through the returned Outcome.
     */
    public Outcome start() {
        Outcome outcome = new Outcome();
        runner.start("us", "m_ui", null, new Bundle(), outcome);
        return outcome;
    }

    /**
     * Both waits are needed: the start's reply comes through the Outcome, while CONNECTED comes
     * through the session listener into heard.
     */
    public void connect() {
        Outcome outcome = start();
        await(() -> outcome.done);
        await(() -> heard.contains(VpnState.CONNECTED));
    }

    /**
     * Runs the main looper until the condition holds.
     */
    public static void await(BooleanSupplier condition) {
        // Ten-second limit per call; each pass idles the main looper so queued main-thread work
        // runs, then sleeps 5 ms to let other threads progress.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Every call is added to loads, including held and failed ones, so loads.size() counts load
     * attempts; with neither flag set the answer is given synchronously from createSession.
     */
    @Override
    public void loadSession(String id, ConnectionAttemptId attempt, Bundle bundle, ResultListener<ConnectionResult> callback) {
        loads.add(bundle);
        if (holdLoad) {
            return;
        }
        if (loadError != null) {
            callback.onError(loadError);
            return;
        }
        callback.onResult(createSession(id, attempt, bundle));
    }

    @Override
    public ConnectionResult createSession(String id, ConnectionAttemptId attempt, Bundle bundle) {
        String credentials = "{\"servers\":[{\"address\":\"127.0.0.2\"}]}";
        Bundle start = new Bundle();
        start.putString("vpn_start_response", credentials);
        // The session bundle copies start and adds params:session, which VpnServiceTest reads back
        // as "{}" from the fetched config.
        Bundle session = new Bundle(start);
        session.putString("params:session", "{}");
        SessionState.Builder params = SessionState.newBuilder();
        params.primaryDns = "10.254.0.2";
        params.secondaryDns = "10.254.0.3";
        // %FD% ends up as the tunnel's descriptor and load as loads.size() at this moment;
        // loadSession adds first, so the first connect gives {"fd":7,"load":1} and a later update
        // gives load 2.
        return new ConnectionResult.ConnectionResultBuilder().json("{\"fd\":%FD%,\"load\":" + loads.size() + "}")
                .hydraCert("cert").sessionBundle(session).startBundle(start).extras(new Bundle())
                .serviceParams(params.build()).timeoutMs(5000).build();
    }

    @Override
    public void onSessionStarted(VpnState state) {
        heard.add(state);
    }

    @Override
    public void onSessionFailed(HydraException error) {
        heard.add(error);
    }

    /** A caller's observer. */
    public static class Outcome implements ResponseObserver {
        public volatile boolean done;
        public volatile HydraException error;

        @Override
        public void onError(HydraException e) {
            // Written before done; since both are volatile, a reader that sees done true also sees
            // this error.
            error = e;
            done = true;
        }

        @Override
        public void complete() {
            done = true;
        }
    }

    /** A caller's result listener. */
    public static class Result<T> implements ResultListener<T> {
        public volatile boolean done;
        public volatile T value;
        public volatile HydraException error;

        @Override
        public void onResult(T result) {
            // Written before done, so a waiter that sees done true also sees the value.
            value = result;
            done = true;
        }

        @Override
        public void onError(HydraException e) {
            error = e;
            done = true;
        }
    }

    /**
     * The host's tunnel: a file stands for the interface the system would give, and addresses are
     * taken as they come (the framework parses them with a hidden libcore method).
     */
    @Implements(VpnService.Builder.class)
    public static class TunBuilder {
        /**
         * Static so a test can set it before the service builds its tunnel; close() clears it.
         */
        public static boolean refuse;
        @RealObject
        VpnService.Builder builder;

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addDnsServer(String address) {
            return builder;
        }

        @Implementation
        protected ParcelFileDescriptor establish() {
            // With refuse set, establish yields null, and VpnRulesTest expects the start to fail
            // with code -4 and the service to return to IDLE.
            if (refuse) {
                return null;
            }
            // the framework's descriptor is reached by reflection, which this JVM refuses
            return new ParcelFileDescriptor((ParcelFileDescriptor) null) {
                @Override
                public int getFd() {
                    return 7;
                }

                @Override
                public void close() {
                }
            };
        }
    }
}
