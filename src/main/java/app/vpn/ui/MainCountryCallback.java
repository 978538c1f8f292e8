/*
 * Works out a country string from the session's credentials and passes it to the lookup's
 * callback. On error, the main activity's selected country is passed instead, so the callback is
 * answered in both cases.
 */
package app.vpn.ui;

import android.text.TextUtils;

import com.abb.vpn.Activities.MainActivity.CountryLookup;
import com.anchorfree.hydrasdk.api.response.Credentials;

import app.hydra.core.SessionInfo;
import d.d.b.callback.ResultListener;
import app.vpn.status.HydraException;

public class MainCountryCallback implements ResultListener {
    public final CountryLookup parent;

    public MainCountryCallback(CountryLookup lookup) {
        parent = lookup;
    }

    @Override
    public void onError(HydraException exception) {
        parent.callback.onResult(parent.mainActivity.selectedCountry);
    }

    @Override
    public void onResult(Object obj) {
        String country = "";
        // If the result is not a SessionInfo, this cast throws ClassCastException.
        SessionInfo connectionState = (SessionInfo)obj;
        Credentials credentials = connectionState.credentials;
        // With no credentials, the starting value "" is what gets passed to the callback.
        if (credentials != null) {
            // The credentials' own country is used when it is non-empty. Otherwise the first
            // server's country is used, and otherwise "". For example, an empty country with
            // servers [S] where S has country "DE" gives "DE".
            if (TextUtils.isEmpty(credentials.getCountry())) {
                if (credentials.getServers() != null && credentials.getServers().size() > 0) {
                    country = credentials.getServers().get(0).getCountry();
                    // A null server country becomes "", so the callback never receives null from
                    // this path.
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
        parent.callback.onResult(country);
    }
}
