/*
 * Builds the tunnel configuration for a VPN session from credentials, session settings and a
 * remote config, and returns it as a ConnectionResult. loadSession unpacks the bundle written by
 * packStartArgs and fetches the remote config through ConfigRepository, continuing in ConnectTask.
 * handleError retries I/O failures on the main-thread handler and sends other failures to
 * RetryLoginCallable. buildSession passes one ConfigContext through the ordered ConfigStep list:
 * RoutingConfigStep writes the base JSON, RemoteOverrideStep merges the remote "sd" section, and
 * an optional patcher rewrites the result. The output is checked for parse errors, given a default
 * "safe" category when categorization is on, cached in remoteConfig and reported.
 */
package app.hydra.core;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.anchorfree.hydrasdk.HydraSDKConfig;
import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.api.response.CredentialsServer;
import com.anchorfree.hydrasdk.dns.DnsRule;
import com.anchorfree.hydrasdk.fireshield.AlertPage;
import com.anchorfree.hydrasdk.fireshield.FireshieldCategory;
import com.anchorfree.hydrasdk.fireshield.FireshieldCategoryRule;
import com.anchorfree.hydrasdk.fireshield.FireshieldConfig;
import com.anchorfree.hydrasdk.gson.BundleTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.api.ApiSettings;
import vpn.hydra.auth.RawResponse;
import d.d.b.callback.ResultListener;
import app.vpn.logging.Logger;
import app.vpn.service.SessionState;
import app.vpn.resource.FireshieldConfigStore;
import app.vpn.resource.RawResourceReader;
import app.hydra.core.service.source.ConnectionResult;
import app.hydra.core.service.source.CredentialsSource;
import app.vpn.status.WrappedHydraException;
import app.vpn.status.WrappedIOException;
import app.hydra.core.storage.LocalStorage;
import app.vpn.task.StartParams;
import bolts.Task;
import app.vpn.dispatch.ConnectionAttemptId;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager implements CredentialsSource {

    public static final Logger LOG = new Logger("PartnerCredentialsSource");

    /**
     * Bound to the main looper, so the delayed retries posted by handleError re-enter
     * loadRemoteConfig on the main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public final LocalStorage storage;
    public final ApiSettings settings;
    public final AppComponents components;
    public final TelemetryTracker sessionStore;
    public final FireshieldConfigStore ruleFiles;
    public final Gson gson;
    /**
     * A single worker thread, so the RetryLoginCallable tasks submitted by handleError run one at
     * a time, in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * buildSession applies these steps in list order. Each step reads ConfigContext.configJson and
     * replaces it, so the order fixed in the constructor decides which step sees whose output.
     */
    public List<ConfigStep> processors;

    /**
     * Holds the serialized config from the last successful buildSession. loadSession resets it to
     * an empty string at the start of each attempt.
     */
    public String remoteConfig = "";
    public Credentials credentials;
    /**
     * Counts delayed I/O retries within one loadSession attempt. handleError stops delaying once
     * the count reaches 3, and loadSession resets it to 0.
     */
    public int retryCount;

    public final ConfigRepository sessionHolder;

    public SessionManager(Context context, ApiSettings settings, Resources resources,
                          HydraSDKConfig hydraSDKConfig, AppComponents components,
                          TelemetryTracker sessionStore, ConfigRepository sessionHolder) {
        this.storage = LocalStorage.getInstance(context);
        this.settings = settings;
        this.components = components;
        this.sessionStore = sessionStore;
        this.ruleFiles = new FireshieldConfigStore(context);
        this.gson = createGson();

        // RoutingConfigStep starts from a raw resource template and overwrites whatever configJson
        // held, so it must run first. The remote override then merges into its output, and the
        // patcher sees the merged text last.
        processors = new ArrayList<>();
        processors.add(new RoutingConfigStep());
        this.sessionHolder = sessionHolder;
        processors.add(new RemoteOverrideStep());
        processors.add(new PatcherStep(createPatcher(context, hydraSDKConfig)));
    }

    /**
     * Registers adapters for category rules, DNS rules and Bundles, so SessionConfig and
     * Credentials round-trip through the JSON strings stored in bundles. Each call builds a new
     * instance.
     */
    public static Gson createGson() {
        final GsonBuilder gsonBuilder = new GsonBuilder()
                .registerTypeAdapterFactory(FireshieldCategoryRule.serializer)
                .registerTypeAdapterFactory(DnsRule.serializer)
                .registerTypeAdapterFactory(new BundleTypeAdapterFactory());
        return gsonBuilder
                .create();
    }

    /**
     * Instantiates the patcher class named by HydraSDKConfig, preferring a public constructor that
     * takes a Context and falling back to the no-argument one. It returns null when no class is
     * configured or when construction or the cast fails for any reason; the error is only logged.
     * PatcherStep then leaves the config unchanged.
     */
    private static ConfigPatcher createPatcher(Context context, HydraSDKConfig config) {
        Class<?> patcherClass = config.getPatcher();
        ConfigPatcher patcher = null;
        if (patcherClass != null) {
            try {
                Constructor<?> constructor;
                try {
                    constructor = patcherClass.getConstructor(Context.class);
                } catch (NoSuchMethodException e) {
                    constructor = null;
                }
                patcher = (ConfigPatcher) (constructor != null
                        ? constructor.newInstance(context)
                        : patcherClass.newInstance());
            } catch (Throwable e) {
                LOG.error(e);
            }
        }
        return patcher;
    }

    /**
     * Only a WrappedIOException is retried with a delay, at most three times per loadSession.
     * retryCount values 0, 1 and 2 become attempts 1, 2 and 3, with delays of (attempt + 1) * 2
     * seconds, so 4, 6 and 8 seconds. A fourth I/O failure, or any other exception, goes to
     * RetryLoginCallable on the executor.
     */
    public final void handleError(
            final boolean useCachedConfig,
            final Exception e,
            final Credentials credentials,
            final SessionState serviceParams,
            final SessionConfig sessionConfig,
            final ResultListener<ConnectionResult> callback) {
        boolean interval = e instanceof WrappedIOException && retryCount < 3;
        if (interval) {
            LOG.debug("Retry credentials source with delay %d seconds", (retryCount + 1) * 2);
            final int attempt = ++retryCount;
            long timeout = TimeUnit.SECONDS.toMillis((attempt + 1) * 2);
            // The retry reruns the whole remote-config load with the same arguments, so
            // useCachedConfig stays the same across retries.
            handler.postDelayed(() -> loadRemoteConfig(useCachedConfig, sessionConfig, credentials, serviceParams, callback), timeout);
        } else {
            Task.call(new RetryLoginCallable(this, e, useCachedConfig, sessionConfig, credentials, serviceParams, callback), executor);
        }
    }

    public final void loadRemoteConfig(final boolean useCachedConfig, final SessionConfig sessionConfig, final Credentials credentials, final SessionState serviceParams, final ResultListener<ConnectionResult> callback) {
        // With useCachedConfig true a cached remote config up to ConfigRepository.CACHE_TTL_MS old is
        // accepted; with it false the TTL is 0, which asks for a fresh copy.
        final long maxCacheAge = useCachedConfig ? ConfigRepository.CACHE_TTL_MS : 0L;
        // Bolts runs the ConnectTask continuation on the UI thread executor whether the fetch
        // finished with a result or with an error.
        sessionHolder.getRemoteConfig(maxCacheAge).continueWith(new ConnectTask(this, sessionConfig, credentials, serviceParams, useCachedConfig, callback), Task.UI_THREAD_EXECUTOR, null);
    }

    /**
     * Stores the params as JSON under "key:last_start_params". A null argument leaves the stored
     * value as it was.
     */
    public void saveStartParams(final StartParams startParams) {
        if (startParams != null) {
            LocalStorage.Editor editor = storage.edit();
            editor.values.put("key:last_start_params", gson.toJson(startParams));
            editor.apply();
        }
    }

    /**
     * Returns null when nothing has been saved, because the stored default is an empty string and
     * Gson yields null for empty input.
     */
    public StartParams getLastStartParams() {
        final String storedParams = storage.getString("key:last_start_params", "");
        return gson.fromJson(storedParams, StartParams.class);
    }

    /**
     * Packs the three inputs as JSON strings under the keys that createSession and loadSession
     * read back. The service params go through a plain Gson; the other two go through createGson.
     */
    public static Bundle packStartArgs(SessionState serviceParams, final SessionConfig sessionConfig, final Credentials credentials) {
        final Bundle bundle = new Bundle();
        bundle.putString("vpn_service_params", new Gson().toJson(serviceParams));
        bundle.putString("params:session", createGson().toJson(sessionConfig));
        bundle.putString("params:credentials", createGson().toJson(credentials));
        return bundle;
    }

    /**
     * Builds a session synchronously from the remote config already cached in ConfigRepository
     * preferences, with no fetch and no retry. When the parsed response is null, buildSession runs
     * without remote JSON. The first two parameters are not used.
     */
    public ConnectionResult createSession(final String s, final ConnectionAttemptId connectionAttempt, final Bundle bundle) throws IOException, JSONException {
        final Credentials credentials = gson.fromJson(bundle.getString("params:credentials"), Credentials.class);
        SessionState serviceParams = gson.fromJson(bundle.getString("vpn_service_params"), SessionState.class);
        // A missing or empty service-params entry falls back to a default-built SessionState
        // rather than null.
        if (serviceParams == null) {
            serviceParams = SessionState.newBuilder().build();
        }
        final SessionConfig sessionConfig = gson.fromJson(bundle.getString("params:session"), SessionConfig.class);
        final RawResponse remote = sessionHolder.gson.fromJson(
                sessionHolder.prefs.getString(sessionHolder.prefKey("pref:config:remote"), ""), RawResponse.class);
        return buildSession(remote, sessionConfig, credentials, serviceParams);
    }

    public void loadSession(final String s, final ConnectionAttemptId connectionAttempt, final Bundle bundle, final ResultListener<ConnectionResult> callback) {
        // Per-attempt state is cleared first, so a delayed retry count or config from an earlier
        // session does not carry over.
        this.remoteConfig = "";
        this.retryCount = 0;
        final Credentials credentials = gson.fromJson(bundle.getString("params:credentials"), Credentials.class);
        SessionState serviceParams = gson.fromJson(bundle.getString("vpn_service_params"), SessionState.class);
        if (serviceParams == null) {
            serviceParams = SessionState.newBuilder().build();
        }
        final SessionConfig sessionConfig = gson.fromJson(bundle.getString("params:session"), SessionConfig.class);
        // Either extra allows the cached remote config to be used. A fast start also marks the
        // session reason as a reconnect.
        final boolean useCachedConfig = bundle.containsKey("extra:update_rules") || bundle.containsKey("extra_fast_start");
        if (bundle.containsKey("extra_fast_start")) {
            sessionConfig.updateReason("a_reconnect");
        }
        loadRemoteConfig(useCachedConfig, sessionConfig, credentials, serviceParams, callback);
    }

    public final ConnectionResult buildSession(final RawResponse rawResponse, final SessionConfig sessionConfig, final Credentials credentials, final SessionState serviceParams) throws IOException, JSONException {
        // The remote JSON starts empty and is filled only when a response exists;
        // RemoteOverrideStep skips an empty one.
        final ConfigContext ctx = new ConfigContext(sessionConfig.getConfig(), sessionConfig.getDnsRules(), "", ruleFiles);
        if (rawResponse != null) {
            ctx.remoteJson = rawResponse.body;
        }
        // The steps are copied into a new list, so the loop runs over a snapshot of processors.
        // Each step receives the text written by the step before it.
        final LinkedList<ConfigStep> list = new LinkedList<>();
        list.addAll(processors);
        ctx.configJson = "";
        final Iterator<ConfigStep> iterator = list.iterator();
        while (iterator.hasNext()) {
            iterator.next().apply(credentials, ctx);
        }
        // A parse error recorded by JsonConfig stops the session with WrappedHydraException rather
        // than returning the text.
        final JsonConfig jsonConfigObject = new JsonConfig(ctx.configJson);
        if (jsonConfigObject.error != null) {
            throw new WrappedHydraException(jsonConfigObject.error);
        }
        // Only an Integer equal to 1 counts as enabled. A null, a number of another type or any
        // other value becomes -1 and skips the block below.
        final Object at = jsonConfigObject.getAt("modules/viper/categorization/service-enabled");
        final int n = -1;
        int serviceEnabled;
        if (at instanceof Integer) {
            final int enabled = ((int)at);
            serviceEnabled = enabled;
        }
        else {
            serviceEnabled = n;
        }
        if (serviceEnabled == 1) {
            // Looks for a category entry whose "category" string is "safe"; once it is found the
            // scan stops.
            final JSONArray array = jsonConfigObject.getArray("modules/viper/categorization/categories");
            boolean hasSafeCategory = false;
            if (array != null) {
                for (int j = 0; j < array.length(); ++j) {
                    if ("safe".equals(array.optJSONObject(j).optString("category"))) {
                        hasSafeCategory = true;
                        break;
                    }
                }
            }
            // Without a "safe" category, two proxy categories are added, "safe" and
            // "internal-category", and the second gets a domain rule for one fixed domain.
            if (!hasSafeCategory) {
                final LinkedList<FireshieldCategory> safeCategories = new LinkedList<>();
                safeCategories.add(FireshieldCategory.Builder.proxy("safe"));
                safeCategories.add(FireshieldCategory.Builder.proxy("internal-category"));
                final LinkedList<String> internalDomains = new LinkedList<>();
                internalDomains.add("internal.sdk-vendor.example");
                final LinkedList<FireshieldCategoryRule> internalRules = new LinkedList<>();
                internalRules.add(FireshieldCategoryRule.Builder.fromDomains("internal-category", internalDomains));
                ruleFiles.writeCategories(jsonConfigObject, safeCategories, "modules/viper/categorization/categories");
                boolean created = true;
                JSONArray categoryRulesArray;
                // created is true only when no category-rules array exists yet. An existing array
                // is left exactly as it is, and the internal rule is not added to it.
                if ((categoryRulesArray = jsonConfigObject.getArray("modules/viper/categorization/category-rules")) == null) {
                    categoryRulesArray = new JSONArray();
                } else {
                    created = false;
                }
                if (created) {
                    // Groups rules by category name, so several rules for one category share one
                    // list. Here that yields a single key, "internal-category".
                    final HashMap<String, List<FireshieldCategoryRule>> rulesByCategory = new HashMap<>();
                    for (final FireshieldCategoryRule rule : internalRules) {
                        List<FireshieldCategoryRule> rulesOfCategory = rulesByCategory.get(rule.getCategory());
                        if (rulesOfCategory == null) {
                            rulesOfCategory = new ArrayList<>();
                        }
                        rulesOfCategory.add(rule);
                        rulesByCategory.put(rule.getCategory(), rulesOfCategory);
                    }
                    for (final String categoryName : rulesByCategory.keySet()) {
                        // a category whose rule files cannot be written is skipped
                        try {
                            // The rule files of one category are joined into a single temporary
                            // file, and the config entry points at its absolute path. A rule whose
                            // getFile returns null adds nothing.
                            final File temp = File.createTempFile("assets", "fireshield");
                            for (final FireshieldCategoryRule categoryRule : rulesByCategory.get(categoryName)) {
                                final File file = categoryRule.getFile(ruleFiles.context, ruleFiles.cacheDir);
                                if (file != null) {
                                    ruleFiles.appendFile(file, temp);
                                }
                            }
                            final JSONObject json = new JSONObject();
                            json.put("category", categoryName);
                            json.put("file", temp.getAbsolutePath());
                            categoryRulesArray.put(json);
                        } catch (Throwable ignored) {
                        }
                    }
                    if (created) {
                        jsonConfigObject.putAt("modules/viper/categorization/category-rules", categoryRulesArray);
                    }
                }
            }
        }
        final String serialize = jsonConfigObject.serialize();
        // The same serialized string is kept here, sent in the report and returned as the
        // ConnectionResult JSON.
        this.remoteConfig = serialize;
        final String userCountry = credentials.getUserCountry();
        final String userCountryRegion = credentials.getUserCountryRegion();
        // Country and region are written into the shared extras and broadcast while holding the
        // tracker's lock, so code that synchronizes on it sees both values together.
        synchronized (this.sessionStore) {
            this.sessionStore.extras.put("user_country", userCountry);
            this.sessionStore.extras.put("user_country_region", userCountryRegion);
            this.sessionStore.broadcastExtras();
        }
        this.sessionStore.sendSdReport(null, serialize, sessionConfig.getReason(), "");
        sessionConfig.getVirtualLocation();
        this.credentials = credentials;
        // The start bundle and the session bundle carry the same three entries: transport "hydra",
        // the serialized session config and the credentials. The extras bundle stays empty.
        final Bundle bundle = new Bundle();
        bundle.putString("vpn_start_response", this.gson.toJson(credentials));
        bundle.putString("params:session", this.gson.toJson(sessionConfig));
        bundle.putString("transport_id", "hydra");
        final Bundle sessionArgs = new Bundle();
        sessionArgs.putString("transport_id", "hydra");
        sessionArgs.putString("params:session", this.gson.toJson(sessionConfig));
        sessionArgs.putString("vpn_start_response", this.gson.toJson(credentials));
        final Bundle extras = new Bundle();
        // The timeout is 30 seconds, converted to 30000 milliseconds.
        return new ConnectionResult.ConnectionResultBuilder()
                .json(serialize)
                .hydraCert(credentials.getHydraCert())
                .sessionBundle(sessionArgs)
                .startBundle(bundle)
                .extras(extras)
                .serviceParams(serviceParams)
                .timeoutMs((int)TimeUnit.SECONDS.toMillis(30L))
                .build();
    }

    /**
     * Holds the state that the steps of one buildSession call share: inputs from the session
     * config, the remote JSON, and configJson, which each step reads and then replaces. The class
     * is not static, so each instance needs an enclosing SessionManager.
     */
    public class ConfigContext {
        public String remoteJson;
        public final FireshieldConfig fireshieldConfig;
        public final List<DnsRule> dnsRules;
        public String configJson;
        public final FireshieldConfigStore ruleFileHelper;

        public ConfigContext(FireshieldConfig config, List<DnsRule> rules, String configJson, FireshieldConfigStore helper) {
            this.fireshieldConfig = config;
            this.dnsRules = rules;
            this.configJson = configJson;
            this.ruleFileHelper = helper;
        }
    }

    /**
     * buildSession lets an IOException or JSONException from any step propagate, so a failing step
     * aborts the session.
     */
    public interface ConfigStep {
        void apply(Credentials credentials, ConfigContext ctx) throws IOException, JSONException;
    }

    /**
     * Merges the "sd" object of the remote JSON into the current config. An empty remote JSON, a
     * missing "sd" object or any error while parsing or merging leaves configJson as it was.
     */
    public static class RemoteOverrideStep implements ConfigStep {
        @Override
        public void apply(Credentials credentials, ConfigContext ctx) {
            String remoteJson = ctx.remoteJson;
            if (TextUtils.isEmpty(remoteJson)) {
                return;
            }

            try {
                JSONObject remote = new JSONObject(remoteJson);
                JsonConfig config = new JsonConfig(ctx.configJson);
                JSONObject sd = remote.optJSONObject("sd");

                if (sd != null) {
                    mergeSection(config.json, sd);
                    ctx.configJson = config.serialize();
                }
            } catch (Throwable ignored) {}
        }

        /**
         * Merges patch into source in place. When both sides hold objects, they merge recursively.
         * When both hold arrays, each patch element with an integer "id" merges into every source
         * element with that id, and other patch elements are dropped. Any other value adds or
         * replaces the key. Example: source {"a":{"x":1},"l":[{"id":1,"v":0}]} with patch
         * {"a":{"y":2},"l":[{"id":1,"v":5},{"id":2}]} gives
         * {"a":{"x":1,"y":2},"l":[{"id":1,"v":5}]}.
         */
        public final void mergeSection(JSONObject source, JSONObject patch) throws JSONException {
            Iterator<String> keys = patch.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                Object patchValue = patch.get(key);

                if (patchValue instanceof JSONObject) {
                    JSONObject sourceObj = source.optJSONObject(key);
                    if (sourceObj != null) {
                        mergeSection(sourceObj, (JSONObject) patchValue);
                        continue;
                    }

                } else if (patchValue instanceof JSONArray) {
                    JSONArray patchArr = (JSONArray) patchValue;
                    JSONArray sourceArr = source.optJSONArray(key);

                    if (sourceArr != null) {
                        for (int i = 0; i < patchArr.length(); i++) {
                            JSONObject patchObj = patchArr.optJSONObject(i);
                            if (patchObj == null) continue;

                            // -1 marks an element without an id, so an element whose real id is -1
                            // is treated the same way and never merged.
                            int id = patchObj.optInt("id", -1);
                            if (id == -1) continue;

                            for (int j = 0; j < sourceArr.length(); j++) {
                                JSONObject sourceObj = sourceArr.optJSONObject(j);
                                if (sourceObj == null) continue;

                                int existingId = sourceObj.optInt("id", -1);
                                if (existingId == id) {
                                    mergeSection(sourceObj, patchObj);
                                }
                            }
                        }
                        continue;
                    }
                }
                source.put(key, patchValue);
            }
        }
    }

    /**
     * Gives the remote JSON and the current config to the configured patcher and takes its return
     * value as the new config. With no patcher the config passes through unchanged.
     */
    public static class PatcherStep implements ConfigStep {

        public final ConfigPatcher patcher;

        PatcherStep(ConfigPatcher patcher) {
            this.patcher = patcher;
        }

        @Override
        public void apply(Credentials credentials, ConfigContext ctx) {
            if (this.patcher != null) {
                ctx.configJson = this.patcher.patch(credentials, ctx.remoteJson, ctx.configJson);
            }
        }
    }

    /**
     * Builds the base tunnel config from the "hydra2" raw resource. It fills in the credentials
     * and server routes, sets the plugin chain, the categorization section and the DNS proxy
     * rules, then replaces configJson with the result, ignoring whatever it held before.
     */
    public static class RoutingConfigStep implements ConfigStep {

        @Override
        public void apply(Credentials credentials, ConfigContext ctx) throws IOException, JSONException {
            FireshieldConfigStore helper = ctx.ruleFileHelper;
            FireshieldConfig config = ctx.fireshieldConfig;
            List<DnsRule> dnsRules = ctx.dnsRules;

            String[] externalDomains = new String[]{"taobao.com", "mozilla.org", "emirates.com", "emiratesnbd.com", "haraj.com.sa", "get.adobe.com", "sabq.org", "imgur.com", "blogspot.com"};
            String[] socialDomains = new String[]{"twitter.com", "facebook.com"};

            List<String> ipAddresses = new ArrayList<>();
            // Server addresses come from the credentials' server list when that list has entries,
            // and otherwise from the single IP in the credentials.
            if (credentials != null) {
                if (credentials.getServers() != null && credentials.getServers().size() > 0) {
                    for (CredentialsServer server : credentials.getServers()) {
                        ipAddresses.add(server.getAddress());
                    }
                } else {
                    ipAddresses.add(credentials.getIp());
                }
            }

            Map<String, List<String>> domainsMap = new HashMap<>();
            Map<String, List<String>> ipsMap = new HashMap<>();
            List<String> domains = domainsMap.get("default");
            if (domains == null) {
                domains = new ArrayList<>();
            }
            for(String host : externalDomains) {
                domains.add(host);
            }
            domainsMap.put("default", domains);


            domains = domainsMap.get("social");
            if (domains == null) {
                domains = new ArrayList<>();
            }
            for(String host : socialDomains) {
                domains.add(host);
            }
            domainsMap.put("social", domains);

            for(String s : ipAddresses) {
                List<String> ips = ipsMap.get("default");
                if (ips == null) {
                    ips = new ArrayList<>();
                }

                ips.add(s);
                ipsMap.put("default", ips);
            }

            RawResourceReader reader = helper.reader;
            // The raw resource is looked up by name at runtime through getIdentifier in the
            // reader's package.
            String configText = reader.read(reader.resources.getIdentifier("hydra2", "raw", reader.packageName));
            String password = credentials.getPassword();
            String authParams = credentials.getUsername();
            // The quoted placeholders are replaced literally by the username and password as JSON
            // strings, so a '$', '\' or '"' in them goes in unchanged.
            configText = configText.replace("\"%AUTH_STRING%\"", JSONObject.quote(authParams)).replace("\"%PWD%\"", JSONObject.quote(password));
            // All addresses sit under one "default" route, with one section per address. Two
            // servers with addresses A and B give
            // {"default":{"sections":[{"servers":[{"ips":["A"]}]},{"servers":[{"ips":["B"]}]}]}}.
            // With no addresses the routes object stays empty.
            JSONObject routesJson = new JSONObject();

            for(String srvAddress : ipsMap.keySet()) {
                JSONObject routeRecord = new JSONObject();
                JSONArray sections = new JSONArray();
                List<String> addresses = ipsMap.get(srvAddress);
                for(String address : addresses) {
                    JSONObject server = new JSONObject();
                    JSONArray ips = new JSONArray();
                    JSONObject secObj = new JSONObject();
                    ips.put(address);
                    secObj.put("ips", ips);

                    JSONArray domainsJson = new JSONArray();
                    domainsJson.put("default");

                    JSONArray servers = new JSONArray();
                    servers.put(secObj);
                    server.put("servers", servers);

                    sections.put(server);
                }
                routeRecord.put("sections", sections);
                routesJson.put(srvAddress, routeRecord);
            }

            // The routes placeholder, quotes included, is replaced by the JSON object's text, and
            // each %TYPE% becomes proxy_peer.
            configText = configText.replaceAll("\"%ROUTES%\"", routesJson.toString());
            configText = configText.replaceAll("%TYPE%", "proxy_peer");
            JsonConfig tunnelConfig = new JsonConfig(configText);
            // The plugin chain always ends with "gnrprx" (id 2). "vpr-rules" (id 1) comes before
            // it only when Fireshield is enabled, carrying an alert-page object when one is
            // configured.
            JSONArray chain = new JSONArray();
            if (config != null && config.isEnabled()) {
                JSONObject vpr = new JSONObject();
                vpr.put("name", "vpr-rules");
                vpr.put("id", 1);
                AlertPage alertPage = config.getAlertPage();
                if (alertPage != null) {
                    JSONObject alertPageObject = new JSONObject();
                    alertPageObject.put("domain", alertPage.getDomain());
                    alertPageObject.put("path", alertPage.getPath());
                    vpr.put("alert-page", alertPageObject);
                }
                chain.put(vpr);
            }

            JSONObject gnr = new JSONObject();
            gnr.put("name", "gnrprx");
            gnr.put("id", 2);
            chain.put(gnr);

            tunnelConfig.putAt("modules/viper/generic-proxy/plugin-chain", chain);

            JSONObject categoryObj = null;
            // The categorization section is built from the "hydra_categorization" resource only
            // when Fireshield is enabled, so service-enabled is always written as 1 here. Unlike
            // in buildSession, a failure creating the temporary rule files propagates out of this
            // step.
            boolean hasCategories = config != null && config.isEnabled();
            if (hasCategories) {
                JsonConfig categorizationConfig = new JsonConfig(reader.read(reader.resources.getIdentifier("hydra_categorization", "raw", reader.packageName)));
                categorizationConfig.putAt("service-enabled", config.isEnabled() ? 1L : 0L);
                JSONArray categoryServices = categorizationConfig.getArray("services");
                // Configured service names are appended after any already in the template's
                // services array.
                for (String name : config.getServices()) {
                    categoryServices.put(name);
                }

                helper.writeCategories(categorizationConfig, config.getCategories(), "categories");


                JSONArray categoryRules = categorizationConfig.getArray("category-rules");
                // Rules are grouped per category, and each group's files are joined into one
                // temporary file that a "category-rules" entry references by absolute path.
                Map<String, List<FireshieldCategoryRule>> list = new HashMap<>();
                for (FireshieldCategoryRule rule : config.getCategoryRules()) {
                    List<FireshieldCategoryRule> rulesOfCategory = list.get(rule.getCategory());
                    if (rulesOfCategory == null) {
                        rulesOfCategory = new ArrayList<>();
                    }
                    rulesOfCategory.add(rule);
                    list.put(rule.getCategory(), rulesOfCategory);
                }

                for (String category : list.keySet()) {
                    File appended = File.createTempFile("assets", "fireshield");
                    for (FireshieldCategoryRule categoryRule : list.get(category)) {
                        File file = categoryRule.getFile(helper.context, helper.cacheDir);
                        if (file != null) {
                            helper.appendFile(file, appended);
                        }
                    }
                    JSONObject categoryObject = new JSONObject();
                    categoryObject.put("category", category);
                    categoryObject.put("file", appended.getAbsolutePath());
                    categoryRules.put(categoryObject);
                }

                categoryObj = categorizationConfig.json;
            }

            JsonConfig confObject = tunnelConfig;
            // When Fireshield is disabled, categoryObj stays null and is passed to putAt as it is.
            confObject.putAt("modules/viper/categorization", categoryObj);
            // This path lies inside the categorization section set on the line above.
            confObject.putAt("modules/viper/categorization/scanned-conns-stats/slide-wnd-file", "scanned_connections");
            JSONArray dnsFiles = new JSONArray();
            File dnsFile;
            // Only DNS rules whose file exists are listed. Each entry has the rule's mode as
            // "type" and its file path, with all of its options copied in as extra keys.
            for(DnsRule rule : dnsRules) {
                dnsFile = rule.getFile(helper.context, helper.cacheDir);
                if (dnsFile != null && dnsFile.exists()) {
                    JSONObject dns = new JSONObject();
                    dns.put("type", rule.getMode());
                    dns.put("file", dnsFile.getAbsolutePath());
                    Map<String, Object> opts = rule.getOpts();
                    for(String optKey : opts.keySet()) {
                        dns.put(optKey, opts.get(optKey));
                    }
                    dnsFiles.put(dns);
                }
            }

            // A final catch-all entry, marked default with type proxy_peer, is appended after the
            // rule-based entries.
            JSONObject tail = new JSONObject();
            tail.put("default", 1);
            tail.put("type", "proxy_peer");
            dnsFiles.put(tail);
            confObject.putAt("modules/viper/dns-proxy/proxy-rules", dnsFiles);

            // The serialized result becomes the input of the next step.
            ctx.configJson = confObject.serialize();
        }
    }

}
