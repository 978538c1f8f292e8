package com.abb.vpn.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.TextView;

import com.abb.vpn.R;
import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.api.ClientInfo;

import app.api.AuthMethod;
import app.hydra.core.SdkConfigBuilder;
import app.vpn.status.HydraException;
import app.vpn.ui.MainActivityCallback;
import app.vpn.ui.MainCountryCallback;
import d.d.b.callback.ResultListener;

/**
 * The launcher screen: it signs the device in, shows the country of the VPN session and leads to
 * the other screens.
 */
public class MainActivity extends Activity {
    /** Preference keys that override the API settings of the resources. */
    public static final String PREF_API_BASE_URL = "api_base_url";
    public static final String PREF_CARRIER_ID = "carrier_id";

    /** The country last known; empty while none is. */
    public String selectedCountry = "";
    public TextView textCountry;
    public TextView textError;

    /**
     * Initialises the SDK once per application, with the API settings of the resources unless the
     * preferences override them.
     */
    public static void initSdk(Context context) {
        Context app = context.getApplicationContext();
        // init stores the application context in appContext, so a matching one means the SDK is
        // already set up in this process and a recreated activity must not build it again.
        if (HydraSdk.appContext == app) {
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // A preference value wins over the resource string; the resource is only the default when
        // the key is absent.
        ClientInfo clientInfo = ClientInfo.newBuilder()
                .carrierId(preferences.getString(PREF_CARRIER_ID, app.getString(R.string.carrier_id)))
                .baseUrl(preferences.getString(PREF_API_BASE_URL, app.getString(R.string.api_base_url)))
                .build();
        HydraSdk.init(app, clientInfo, new SdkConfigBuilder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        textCountry = findViewById(R.id.textCountry);
        textError = findViewById(R.id.textError);
        findViewById(R.id.buttonVpn).setOnClickListener(v -> open(ContentsActivity.class));
        findViewById(R.id.buttonBooster).setOnClickListener(v -> open(SpeedBoosterActivity.class));
        findViewById(R.id.buttonBattery).setOnClickListener(v -> open(BatteryActivity.class));
        findViewById(R.id.buttonCooler).setOnClickListener(v -> open(CPUCoolerActivity.class));
        // The SDK has to be initialised before login, whose checkInit throws otherwise.
        initSdk(this);
        // Each onCreate starts its own login, with a new token and so a fresh count of attempts.
        HydraSdk.login(new AuthMethod(getString(R.string.auth_method), null), new MainActivityCallback(this));
    }

    /**
     * The country is looked up each time the screen shows, e.g. back from the VPN screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        new CountryLookup(this, new ResultListener<String>() {
            @Override
            public void onResult(String country) {
                // The lookup may answer off the main thread, and views are only touched on the UI
                // thread.
                runOnUiThread(() -> showCountry(country));
            }

            @Override
            public void onError(HydraException e) {
                // An error passes an empty country, which keeps the last known one on screen
                // instead of clearing it.
                runOnUiThread(() -> showCountry(""));
            }
        }).run();
    }

    public void open(Class<? extends Activity> screen) {
        startActivity(new Intent(this, screen));
    }

    /**
     * Shows the country, or the last known one when none is given.
     */
    public void showCountry(String country) {
        // Null or empty leaves selectedCountry as it was.
        if (!TextUtils.isEmpty(country)) {
            selectedCountry = country;
        }
        // Before any country is known, this shows the country_any text.
        textCountry.setText(getString(R.string.country,
                TextUtils.isEmpty(selectedCountry) ? getString(R.string.country_any) : selectedCountry));
    }

    /**
     * Shows a failed sign-in.
     */
    public void handleError(HydraException e) {
        // The sign-in callback may run off the main thread.
        runOnUiThread(() -> textError.setText(getString(R.string.sign_in_failed, e.getMessage())));
    }

    /**
     * Asks the SDK for the current session and hands its country to the callback.
     */
    public static class CountryLookup {
        public final MainActivity mainActivity;
        public final ResultListener<String> callback;

        public CountryLookup(MainActivity mainActivity, ResultListener<String> callback) {
            this.mainActivity = mainActivity;
            this.callback = callback;
        }

        public void run() {
            HydraSdk.getSessionInfo(new MainCountryCallback(this));
        }
    }
}
