// Stand-in for the ads SDK's ad request and its builder (that SDK is not on Maven Central).
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A request for an ad: the ids of the test devices it names.
 */
public class AdRequest {
    public final Set<String> testDevices;

    public AdRequest(Builder builder) {
        this.testDevices = Collections.unmodifiableSet(new HashSet<>(builder.testDevices));
    }

    /**
     * Builds a request.
     */
    public static class Builder {
        private final Set<String> testDevices = new HashSet<>();

        /** Names a device that gets test ads. */
        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
