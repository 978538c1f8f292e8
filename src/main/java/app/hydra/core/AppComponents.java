/*
 * Holds the cached session credentials in local storage under four keys: their JSON, expiry time,
 * connection type and requested country. The connect flow reads these keys to decide on reuse,
 * checks expiry with isSessionValid, parses with loadCredentials and wipes all four with clear.
 */
package app.hydra.core;

import android.content.Context;
import android.text.TextUtils;

import com.anchorfree.hydrasdk.api.response.Credentials;
import app.hydra.core.storage.LocalStorage;
import vpn.hydra.auth.SessionHolder;

import java.util.Objects;

public class AppComponents implements SessionHolder {

    public String requestedCountry;
    public final com.google.gson.Gson gson = new com.google.gson.Gson();
    public final LocalStorage storage;

    public void clear() {
        LocalStorage storage = this.storage;
        Objects.requireNonNull(storage);
        // All four removals go through one editor and a single apply.
        LocalStorage.Editor editor = new LocalStorage.Editor(storage);
        editor.removals.add("com.anchorfree.hydrasdk.credentials.CREDENTIALS");
        editor.removals.add("com.anchorfree.hydrasdk.credentials.EXP_DATE");
        editor.removals.add("com.anchorfree.hydrasdk.credentials.CONNECTION_TYPE");
        editor.removals.add("com.anchorfree.hydrasdk.credentials.REQ_COUNTRY");
        editor.apply();
    }

    public AppComponents(Context c) {
        this.storage = LocalStorage.getInstance(c);
    }

    public final boolean isSessionValid() {
        // A missing expiry reads as 0, so no stored session counts as expired; an expiry equal to
        // the current time still counts as valid.
        long exp = storage.getLong("com.anchorfree.hydrasdk.credentials.EXP_DATE", 0L);
        return exp >= System.currentTimeMillis();
    }

    public final Credentials loadCredentials() {
        String credentials = storage.getString("com.anchorfree.hydrasdk.credentials.CREDENTIALS", "");
        if (!TextUtils.isEmpty(credentials)) {
            try {
                return gson.fromJson(credentials, Credentials.class);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

}
