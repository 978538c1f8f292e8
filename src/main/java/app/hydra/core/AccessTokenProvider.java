/*
 * Reads the saved access token from the app's local storage for the auth layer.
 */
package app.hydra.core;

import android.content.Context;

import app.hydra.core.storage.LocalStorage;
import vpn.hydra.auth.StorageHolder;

public class AccessTokenProvider implements StorageHolder {

    public final LocalStorage storage;

    public AccessTokenProvider(Context c){
        this.storage = LocalStorage.getInstance(c.getApplicationContext());
    }

    public String getAccessToken() {
        // Returns an empty string, not null, when no token is saved.
        return storage.getString("com.anchorfree.hydrasdk.KEY_ACCESS_TOKEN", "");
    }
}
