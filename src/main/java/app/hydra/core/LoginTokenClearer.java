/*
 * Listens for an API call and, whether it fails or completes, removes the saved login token and
 * login type from storage before completing the wrapped observer.
 */
package app.hydra.core;

import com.anchorfree.hydrasdk.HydraSdk;

import app.api.ApiListener;
import d.d.b.callback.ResponseObserver;
import app.hydra.core.storage.LocalStorage;
import app.vpn.status.BaseHydraException;

import java.util.Objects;

public final class LoginTokenClearer implements ApiListener {

    public final ResponseObserver completion;

    public LoginTokenClearer(ResponseObserver completion) {
        this.completion = completion;
    }

    @Override
    public void onError(BaseHydraException error) {
        // The error itself is dropped; the observer is completed exactly as on success.
        LocalStorage storage = HydraSdk.storage;
        Objects.requireNonNull(storage);
        LocalStorage.Editor editor = new LocalStorage.Editor(storage);
        editor.removals.add("hydra_login_token");
        editor.removals.add("hydra_login_type");
        // Both keys are queued in one apply before the observer is completed.
        editor.apply();
        completion.complete();
    }

    @Override
    public void complete() {
        LocalStorage storage = HydraSdk.storage;
        Objects.requireNonNull(storage);
        LocalStorage.Editor editor = new LocalStorage.Editor(storage);
        editor.removals.add("hydra_login_token");
        editor.removals.add("hydra_login_type");
        editor.apply();
        completion.complete();
    }

}
