/*
 * Builds real SessionManager instances and checks the JSON tunnel config that buildSession makes
 * from credentials, a SessionConfig and an optional remote response. manager() wires the
 * collaborators the same way for each test and can swap one processing step for a given patcher;
 * credentials() supplies two servers. The tests cover DNS bypass rules with a remote override,
 * Fireshield's plugin and categorization block with a patcher applied afterwards, and credentials
 * holding $ and backslashes next to a patcher configured by class.
 */
package app.hydra.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.api.ClientInfo;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.dns.DnsRule;
import com.anchorfree.hydrasdk.fireshield.AlertPage;
import com.anchorfree.hydrasdk.fireshield.FireshieldCategory;
import com.anchorfree.hydrasdk.fireshield.FireshieldCategoryRule;
import com.anchorfree.hydrasdk.fireshield.FireshieldConfig;
import com.google.gson.Gson;

import app.api.GsonHolder;
import app.api.OkHttpNetworkLayer;
import app.hydra.core.service.source.ConnectionResult;
import app.vpn.service.SessionState;
import vpn.hydra.auth.RawResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * The tunnel config a session is built into, from the raw templates, the credentials, the session
 * config and the remote config.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared across manager() calls, so a test can set a patcher class on it before building the
     * manager.
     */
    private final SdkConfigBuilder sdk = new SdkConfigBuilder();

    private SessionManager manager(ConfigPatcher patcher) {
        ClientInfo client = ClientInfo.newBuilder().carrierId("test").baseUrl("http://127.0.0.1:9").build();
        vpn.hydra.auth.SessionManager api = new vpn.hydra.auth.SessionManager(
                new OkHttpNetworkLayer(client.getBaseUrl(), false, true, null, false, true), new GsonHolder(), client,
                new AccessTokenProvider(app), new AppComponents(app), "1", "2.0.0");
        TelemetryTracker telemetry = new TelemetryTracker(app, client, new HashMap<>(), "test", null, "test");
        SessionManager manager = new SessionManager(app, api, app.getResources(), sdk.build(), new AppComponents(app),
                telemetry, new ConfigRepository(app, api, "test"));
        if (patcher != null) {
            // Replaces the step at index 2 instead of adding one, so the number of processors
            // stays the same and the lambda patcher runs in that step's place.
            manager.processors.set(2, new SessionManager.PatcherStep(patcher));
        }
        return manager;
    }

    private Credentials credentials() {
        // Two servers, so the default route gets two sections and the second section's IP is the
        // second address.
        return new Gson().fromJson("{\"username\":\"user1\",\"password\":\"pass1\",\"hydra_cert\":\"cert\","
                + "\"servers\":[{\"address\":\"127.0.0.2\"},{\"address\":\"127.0.0.3\"}]}", Credentials.class);
    }

    @Test
    public void theConfigCarriesCredentialsRoutesRulesAndTheRemoteOverride() throws Exception {
        File domains = File.createTempFile("bypass", ".txt");
        try (FileWriter writer = new FileWriter(domains)) {
            writer.write("example.com\n");
        }
        SessionConfig.Builder builder = new SessionConfig.Builder();
        builder.dnsRules.add(DnsRule.Builder.bypass().fromFile(domains.getAbsolutePath()));
        // Its file does not exist; the rule assertions below expect only the valid file rule plus
        // the catch-all proxy_peer rule.
        builder.dnsRules.add(DnsRule.Builder.bypass().fromFile("/missing/file"));
        // The remote sd section is applied over the built config: the plugin-chain entry with id 2
        // takes mtu 1400, and dns-proxy takes ttl 5.
        RawResponse remote = new RawResponse("{\"sd\":{\"modules\":{\"viper\":{\"generic-proxy\":"
                + "{\"plugin-chain\":[{\"id\":2,\"mtu\":1400},{\"id\":9}]},\"dns-proxy\":{\"ttl\":5}}}}}", 200);

        // The remote response is the first argument; the other tests pass null and so get no
        // override.
        ConnectionResult result = manager(null).buildSession(remote, builder.build(), credentials(),
                SessionState.newBuilder().build());

        JSONObject proxy = new JSONObject(result.json).getJSONObject("modules").getJSONObject("viper").getJSONObject("generic-proxy");
        // Credentials become the generic proxy's auth and pwd fields.
        assertEquals("user1", proxy.getString("auth"));
        assertEquals("pass1", proxy.getString("pwd"));
        JSONArray sections = proxy.getJSONObject("routes").getJSONObject("default").getJSONArray("sections");
        assertEquals(2, sections.length());
        // The second section's first IP equals the second credential address, showing sections
        // follow the credentials' server order.
        assertEquals("127.0.0.3", sections.getJSONObject(1).getJSONArray("servers").getJSONObject(0).getJSONArray("ips").get(0));
        // without Fireshield only gnrprx is chained; the remote patch reaches it by id and adds nothing
        JSONArray chain = proxy.getJSONArray("plugin-chain");
        assertEquals(1, chain.length());
        assertEquals(1400, chain.getJSONObject(0).getInt("mtu"));
        JSONObject dns = new JSONObject(result.json).getJSONObject("modules").getJSONObject("viper").getJSONObject("dns-proxy");
        assertEquals(5, dns.getInt("ttl"));
        // the rule whose file is missing is skipped; the catch-all proxy rule comes last
        JSONArray rules = dns.getJSONArray("proxy-rules");
        assertEquals(2, rules.length());
        assertEquals(domains.getAbsolutePath(), rules.getJSONObject(0).getString("file"));
        assertEquals("proxy_peer", rules.getJSONObject(1).getString("type"));
        // hydraCert comes from the credentials' hydra_cert, and the session bundle keeps the start
        // response, which contains the username.
        assertEquals("cert", result.hydraCert);
        assertTrue(result.sessionBundle.getString("vpn_start_response").contains("user1"));
    }

    @Test
    public void fireshieldAddsItsRulesPluginAndCategorizationAndThePatcherHasTheLastWord() throws Exception {
        SessionConfig.Builder builder = new SessionConfig.Builder();
        // Fireshield enabled with an alert page, one service, one proxy category and a domain rule
        // for that category.
        builder.config = new FireshieldConfig(true, new AlertPage("alert.example", "/blocked"), Arrays.asList("ip"),
                Collections.singletonList(FireshieldCategory.Builder.proxy("safe")),
                Collections.singletonList(FireshieldCategoryRule.Builder.fromDomains("safe", Arrays.asList("a.example"))));
        ConnectionResult result = manager(null).buildSession(null, builder.build(), credentials(),
                SessionState.newBuilder().build());
        JSONObject viper = new JSONObject(result.json).getJSONObject("modules").getJSONObject("viper");
        // With Fireshield on, the vpr-rules plugin is first in the generic proxy's chain.
        JSONObject vpr = viper.getJSONObject("generic-proxy").getJSONArray("plugin-chain").getJSONObject(0);
        assertEquals("vpr-rules", vpr.getString("name"));
        assertEquals("alert.example", vpr.getJSONObject("alert-page").getString("domain"));
        JSONObject categorization = viper.getJSONObject("categorization");
        assertEquals(1, categorization.getInt("service-enabled"));
        assertEquals("ip", categorization.getJSONArray("services").get(0));
        assertEquals("safe", categorization.getJSONArray("categories").getJSONObject(0).getString("category"));
        // Domain-based category rules are written to a file whose path goes into the config; the
        // test checks that file exists.
        assertTrue(new File(categorization.getJSONArray("category-rules").getJSONObject(0).getString("file")).exists());
        assertEquals("scanned_connections", categorization.getJSONObject("scanned-conns-stats").getString("slide-wnd-file"));

        // The patcher receives the credentials, the remote body (null here) and the built config,
        // and its output is the result: replacing every username with the password leaves no
        // "user1".
        ConnectionResult patched = manager((c, remote, config) -> config.replace("user1", c.getPassword()))
                .buildSession(null, builder.build(), credentials(), SessionState.newBuilder().build());
        assertFalse(patched.json.contains("user1"));
    }

    /** A configured patcher with only a no-argument constructor. */
    public static class PlainPatcher implements ConfigPatcher {
        @Override
        public String patch(Credentials credentials, String remote, String config) {
            return config.replace("user1", "patched");
        }
    }

    @Test
    public void credentialsWithDollarOrBackslashGoInAsTheyAreAndAPlainPatcherIsMade() throws Exception {
        // The JSON decodes to the username us$1\er; $ and backslash have meaning in regex
        // replacement strings, so the asserts check they land in the config literally.
        Credentials credentials = new Gson().fromJson("{\"username\":\"us$1\\\\er\",\"password\":\"p$w\",\"servers\":[]}",
                Credentials.class);
        JSONObject proxy = new JSONObject(manager(null).buildSession(null, new SessionConfig.Builder().build(), credentials,
                SessionState.newBuilder().build()).json).getJSONObject("modules").getJSONObject("viper").getJSONObject("generic-proxy");
        assertEquals("us$1\\er", proxy.getString("auth"));
        assertEquals("p$w", proxy.getString("pwd"));

        // No patcher is passed to manager(), so the "patched" text can only come from the class
        // set on the SDK config.
        sdk.patcher = PlainPatcher.class;
        String patched = manager(null).buildSession(null, new SessionConfig.Builder().build(), credentials(),
                SessionState.newBuilder().build()).json;
        assertTrue(patched.contains("patched"));
    }
}
