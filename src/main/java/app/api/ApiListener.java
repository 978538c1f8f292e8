/*
 * Two-callback listener for an operation that ends either in a BaseHydraException or in
 * completion; EMPTY ignores both.
 */
package app.api;

import app.vpn.status.BaseHydraException;

public interface ApiListener {
    ApiListener EMPTY = new ApiListener() {

        @Override
        public void onError(BaseHydraException exception) {

        }

        @Override
        public void complete() {

        }
    };

    void onError(BaseHydraException exception);

    void complete();

}
