/*
 * Abstracts where a Network comes from; NullNetworkProvider always returns null.
 */
package app.net.socket;

import android.net.Network;

public interface NetworkProvider {
    Network getNetwork();

    class NullNetworkProvider implements NetworkProvider {

        @Override
        public Network getNetwork() {
            return null;
        }
    }
}
