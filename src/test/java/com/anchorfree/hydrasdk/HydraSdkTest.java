/*
 * Runs the SDK's jobs end to end through HydraSdk. setUp builds an AppHost, starts a DNS server
 * and aims the protected resolver at it, then inits the SDK with the server's URL. The helpers
 * turn callbacks into values by running the main looper until a Result or Outcome is done: login,
 * result (which rethrows an error as an AssertionError) and connect (which also waits for
 * CONNECTED). The tests cover token storage, server refusals, credential reuse, connection and
 * tracking events, rule updates, and requests made around the tunnel.
 */
package com.anchorfree.hydrasdk;

import static app.vpn.VpnFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.abb.vpn.AppHost;
import com.anchorfree.hydrasdk.api.ClientInfo;
import com.anchorfree.hydrasdk.api.data.Country;
import com.anchorfree.hydrasdk.api.data.ServerCredentials;
import com.anchorfree.hydrasdk.api.response.RemainingTraffic;
import com.anchorfree.hydrasdk.api.response.User;
import com.northghost.ucr.UCRService;
import com.northghost.ucr.UCRTracker;

import app.api.AuthMethod;
import app.connection.EventBus;
import app.hydra.core.AccessTokenProvider;
import app.hydra.core.SdkConfigBuilder;
import app.hydra.core.SessionInfo;
import app.hydra.core.storage.LocalStorage;
import com.anchorfree.hdr.AFHydra;
import app.connectivity.probe.ProtectedDnsResolver;
import app.stub.api.ApiServer;
import app.stub.dns.DnsServer;
import app.vpn.VpnFixture;
import app.vpn.VpnFixture.Outcome;
import app.vpn.VpnFixture.Result;
import app.vpn.service.VpnState;
import app.vpn.status.ApiException;
import app.vpn.status.HydraException;
import app.vpn.status.RequestException;
import d.d.b.callback.SessionListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's jobs, each from a caller's call through HydraSdk, against the local API server and the
 * VPN service bound as the host binds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VpnFixture.TunBuilder.class, HydraSdkTest.UdpProtect.class})
public class HydraSdkTest {
    private AppHost host;
    private Application app;
    private ApiServer api;
    private DnsServer dns;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        app = host.app;
        api = host.api;
        dns = new DnsServer();
        // These are static fields, so they are set again in each setUp before any request the SDK
        // resolves through the protected resolver.
        ProtectedDnsResolver.dnsServer = "127.0.0.1";
        ProtectedDnsResolver.dnsPort = dns.port();
        // carrierId "test" is sent as carrier_id; the API server answers the remote config with a
        // "test" entry if its data has one, else with "default".
        HydraSdk.init(app, ClientInfo.newBuilder().carrierId("test").baseUrl(api.baseUrl()).build(),
                new SdkConfigBuilder().build());
    }

    @After
    public void tearDown() {
        // Runs callbacks left queued on the main looper while the services and servers are still
        // up, before closing them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        host.close();
        dns.stop();
    }

    /**
     * The host's part: the device protects UDP sockets too.
     */
    @Implements(android.net.VpnService.class)
    public static class UdpProtect extends ShadowVpnService {
        @Implementation
        protected boolean protect(java.net.DatagramSocket socket) {
            // Reports every UDP socket as protected without doing anything with it.
            return true;
        }
    }

    // Returns null when the login fails, because only the value is read.
    private User login() {
        Result<User> user = new Result<>();
        HydraSdk.login(new AuthMethod("anonymous", null), user);
        await(() -> user.done);
        return user.value;
    }

    // Hands a fresh Result to the call, waits for it, and throws on any error, so a test can read
    // a call's value in a single expression.
    private <T> T result(java.util.function.Consumer<Result<T>> call) {
        Result<T> result = new Result<>();
        call.accept(result);
        await(() -> result.done);
        if (result.error != null) {
            throw new AssertionError(result.error);
        }
        return result.value;
    }

    private ServerCredentials connect(String country) {
        SessionConfig.Builder config = new SessionConfig.Builder();
        config.virtualLocation = country;
        config.reason = "m_ui";
        ServerCredentials credentials = result(r -> HydraSdk.startVPN(config.build(), r));
        // Each poll makes a fresh getStatus call and waits for it; the state can reach CONNECTED
        // after startVPN's callback has fired.
        await(() -> result(HydraSdk::getStatus) == VpnState.CONNECTED);
        return credentials;
    }

    @Test
    public void loginStoresTheTokenAndLogoutClearsIt() {
        User user = login();
        String token = user.getAccessToken();
        // The provider reads the token from the app's storage, so this shows the login persisted
        // it.
        assertEquals(token, new AccessTokenProvider(app).getAccessToken());
        assertTrue(HydraSdk.isLoggedIn());

        Outcome out = new Outcome();
        HydraSdk.logout(out);
        await(() -> out.done);
        assertNull(out.error);
        assertFalse(HydraSdk.isLoggedIn());
        // the server no longer knows the token either
        assertFalse(api.sessions.containsKey(token));
    }

    @Test
    public void aLoginThatKeepsFailingEndsWithItsError() {
        Result<User> user = new Result<>();
        // no auth method: the server refuses every attempt
        HydraSdk.login(new AuthMethod(null, null), user);
        await(() -> user.done);
        assertNull(user.value);
        assertTrue(user.error instanceof ApiException);
        assertEquals("BAD_REQUEST", ((ApiException) user.error).content);
        // No token requests are left waiting after the final failure.
        assertTrue(HydraSdk.pendingTokens.isEmpty());
    }

    @Test
    public void countriesAndRemainingTrafficComeFromTheServer() {
        login();
        List<Country> countries = result(HydraSdk::countries);
        // The server counts servers per country in the order of its data file, so index 0 is the
        // first country listed there.
        assertEquals("us", countries.get(0).getCountry());
        assertEquals(2, countries.get(0).getServers());
        RemainingTraffic traffic = result(HydraSdk::remainingTraffic);
        // The server never increases a session's used bytes, so the remaining traffic is the limit
        // minus 0.
        assertEquals(traffic.getTrafficLimit(), traffic.getTrafficRemaining());
    }

    @Test
    public void queriesWithoutLoginAreUnauthorized() {
        Result<List<Country>> countries = new Result<>();
        HydraSdk.countries(countries);
        await(() -> countries.done);
        // The server answers NOT_AUTHORIZED with HTTP 200; the reply handler turns that result
        // into status 401.
        assertEquals(401, ((ApiException) countries.error).code);
    }

    @Test
    public void startConnectsWithProvidedCredentialsAndStopGoesIdle() {
        login();
        List<VpnState> states = new CopyOnWriteArrayList<>();
        HydraSdk.addSessionListener(new SessionListener() {
            @Override
            public void onSessionStarted(VpnState state) {
                states.add(state);
            }

            @Override
            public void onSessionFailed(HydraException error) {
            }
        });
        List<String> events = new CopyOnWriteArrayList<>();
        Map<String, Bundle> last = new ConcurrentHashMap<>();
        // Replaces the bus's single listener; each event is recorded as "name:reason", and the
        // last bundle per name is kept for later checks.
        EventBus.instance.listener = (name, bundle) -> {
            events.add(name + ":" + bundle.getString("reason"));
            last.put(name, bundle);
        };
        ServerCredentials credentials = connect("de");
        assertEquals("127.0.0.4", credentials.getServers().get(0).getAddress());
        assertTrue(states.contains(VpnState.CONNECTED));

        SessionInfo info = result(HydraSdk::getSessionInfo);
        assertEquals("de", info.config.getVirtualLocation());
        assertEquals(credentials.getUsername(), info.credentials.getUsername());
        assertFalse(result(HydraSdk::isPaused));

        Outcome stop = new Outcome();
        HydraSdk.stopVPN("m_ui", stop);
        await(() -> stop.done);
        assertEquals(VpnState.IDLE, result(HydraSdk::getStatus));
        // the session's start and end went out as connection events
        await(() -> events.contains("connection_end:m_ui"));
        assertTrue(events.containsAll(Arrays.asList("connection_start:m_ui", "connection_start_detailed:m_ui",
                "connection_end_detailed:m_ui")));
        // tracked reads what the tracking service received; exactly one end means one per finished
        // session.
        await(() -> tracked("sdk_connection_end").size() == 1);
        assertEquals("127.0.0.4", tracked("sdk_connection_end").get(0).getString("server_ip"));

        // a start the server refuses loaded no session and names no server
        SessionConfig.Builder nowhere = new SessionConfig.Builder();
        nowhere.virtualLocation = "fr";
        nowhere.reason = "m_ui";
        Result<ServerCredentials> refused = new Result<>();
        HydraSdk.startVPN(nowhere.build(), refused);
        // The first session sent four events (start and end, each plain and detailed), so 6 means
        // the refused start has added its two.
        await(() -> refused.done && events.size() == 6);
        assertEquals(1, last.get("connection_start").getInt("error_code"));
        assertNull(last.get("connection_start").getString("server_ip"));

        // the network loss ends the next session with its error; the later stop ends it no second time
        String server = connect("us").getServers().get(0).getAddress();
        // Clearing the active network and broadcasting the change looks like a lost network to the
        // SDK, which ends the session with reason a_error.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> events.contains("connection_end:a_error"));
        assertEquals("181 Network is lost", last.get("connection_end_detailed").getString("error"));
        Outcome later = new Outcome();
        HydraSdk.stopVPN("m_ui", later);
        // The later stop still completes, and the tracked ends and connection_end events stay at
        // two each, one per session.
        await(() -> later.done && tracked("sdk_connection_end").size() == 2);
        assertEquals(server, tracked("sdk_connection_end").get(1).getString("server_ip"));
        assertEquals(2, events.stream().filter(e -> e.startsWith("connection_end:")).count());
    }

    /** The params of each event of the name that the tracking service holds. */
    private List<Bundle> tracked(String event) {
        List<Bundle> found = new ArrayList<>();
        // Index 1 is the UCRService because AppHost binds SdkServiceImpl first and UCRService
        // second.
        UCRService ucr = (UCRService) host.services.get(1).get();
        // Holds each list's monitor while iterating it, as the lists' own synchronized use
        // requires.
        synchronized (ucr.clients) {
            for (UCRService.ClientEntry entry : ucr.clients) {
                synchronized (entry.events) {
                    for (Bundle command : entry.events) {
                        if (event.equals(command.getString(UCRTracker.EXTRA_EVENT))) {
                            found.add(command.getBundle(UCRTracker.EXTRA_PARAMS));
                        }
                    }
                }
            }
        }
        return found;
    }

    @Test
    public void aSecondStartReusesVerifiedCredentialsAndRefetchesInvalidOnes() {
        login();
        String first = connect("us").getUsername();
        Outcome stop = new Outcome();
        HydraSdk.stopVPN("m_ui", stop);
        await(() -> stop.done);
        // The pair is still in the server's issued map and unexpired, so verify answers OK and the
        // same username comes back.
        assertEquals(first, connect("us").getUsername());

        // This stop waits for IDLE through getStatus rather than on its own callback.
        HydraSdk.stopVPN("m_ui", new Outcome());
        await(() -> result(HydraSdk::getStatus) == VpnState.IDLE);
        // the server forgets the pair: verify answers INVALID and new ones are provided
        api.issued.clear();
        assertFalse(first.equals(connect("us").getUsername()));
    }

    @Test
    public void aStartWithoutLoginFailsWithTheServersAnswer() {
        SessionConfig.Builder config = new SessionConfig.Builder();
        config.reason = "m_ui";
        Result<ServerCredentials> start = new Result<>();
        // With no token, the server's provide answers NOT_AUTHORIZED, so the start ends with an
        // error and the state stays IDLE.
        HydraSdk.startVPN(config.build(), start);
        await(() -> start.done);
        assertNotNull(start.error);
        assertEquals(VpnState.IDLE, result(HydraSdk::getStatus));
    }

    @Test
    public void whileConnectedTheRulesUpdateAndTheNodeIsPinged() {
        login();
        String server = connect("us").getServers().get(0).getAddress();
        // the remote config names a bypass list: it is fetched and sent to the running tunnel
        await(() -> AFHydra.config != null && AFHydra.config.contains("\"bypass\""));
        // the node ping after connect is recorded for the server
        await(() -> LocalStorage.getInstance(app).getLong("node_ping_time_us_" + server, 0) > 0);
    }

    @Test
    public void whileConnectedTheSdksRequestsGoAroundTheTunnel() throws Exception {
        login();
        connect("de");
        // Requests made before protection is on could skip the protected resolver, so the counts
        // below are taken after it.
        await(HydraSdk.protectionEnabled::get);
        int resolved = dns.answered;
        // Three is the number of distinct countries in the server's data.
        assertEquals(3, this.<List<Country>>result(HydraSdk::countries).size());
        // the request's host was resolved by the protected resolver, its socket protected
        assertTrue(dns.answered > resolved);
        assertTrue(HydraSdk.protect(new java.net.Socket()));
        final long[] traffic = {-1, -1};
        HydraSdk.getTrafficStats((rx, tx) -> {
            traffic[0] = rx;
            traffic[1] = tx;
        });
        // the stand-in engine carries no traffic
        await(() -> traffic[0] == 0 && traffic[1] == 0);
    }

    @Test
    public void wrapErrorKeepsTheStatusAndResultOfAFailedRequest() {
        // The third constructor argument is the result string; wrapError carries the 401 into code
        // and that string into content.
        ApiException error = (ApiException) HydraSdk.wrapError(new RequestException(
                new app.api.ApiRequest("http://127.0.0.1/user/provide", "GET", ""), 401, "USER_SUSPENDED", "no"));
        assertEquals(401, error.code);
        assertEquals("USER_SUSPENDED", error.content);
    }
}
