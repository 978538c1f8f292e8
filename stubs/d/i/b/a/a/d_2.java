// Stand-in for the ads SDK's ad request and its builder (that SDK is not on Maven Central).
package d.i.b.a.a;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A request for an ad: the ids of the test devices it names.
 */
public class d_2 {
    public final Set<String> testDevices;

    public d_2(a_2 builder) {
        this.testDevices = Collections.unmodifiableSet(new HashSet<>(builder.a.d));
    }

    /**
     * Builds a request; test devices go into {@code a.d}.
     */
    public static class a_2 {
        public final Params a = new Params();

        public d_2 b() {
            return new d_2(this);
        }
    }

    /**
     * The builder's values.
     */
    public static class Params {
        public final Set<String> d = new HashSet<>();
    }
}
