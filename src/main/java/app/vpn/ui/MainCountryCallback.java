package app.vpn.ui;

import android.text.TextUtils;

import com.abb.vpn.Activities.MainActivity.CountryLookup;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.api.response.CredentialsServer;

import app.hydra.core.e1;
import d.d.b.callback.a_2;
import app.vpn.status.i_2;

public class MainCountryCallback implements a_2 {
    public final CountryLookup parent;

    public MainCountryCallback(CountryLookup lookup) {
        parent = lookup;
    }

    /**
     * On error the previously selected country is passed on, so the caller always receives a
     * value.
     */
    @Override
    public void b(i_2 exception) {
        parent.callback.a(parent.mainActivity.selectedCountry);
    }

    /**
     * Always calls back with a non-null country, empty when none is found.
     */
    @Override
    public void a(Object obj) {
        String country = "";
        e1 connectionState = (e1)obj;
        // Null credentials skip every lookup and leave "".
        Credentials credentials = connectionState.c;
        if (credentials != null) {
            // Credentials' own country comes first; only when it is empty is the first server's
            // country used.
            if (TextUtils.isEmpty(credentials.getCountry())) {
                // A null or empty server list gives "".
                if (credentials.getServers() != null && credentials.getServers().size() > 0) {
                    country = ((CredentialsServer)credentials.getServers().get(0)).getCountry();
                    if (country == null) {
                        country = "";
                    }
                } else {
                    country = "";
                }
            } else {
                country = credentials.getCountry();
                if (country == null) {
                    country = "";
                }
            }
        }
        parent.callback.a(country);
    }
}
