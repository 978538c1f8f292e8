/*
 * Resolves hostnames for OkHttp with dnsjava instead of the system resolver, querying a
 * configurable server through a resolver given a ProtectingSocketDecorator, which hands its TCP
 * and UDP sockets to the SocketProtector. A static block prepares the dnsjava Lookup defaults and
 * falls back to setting them by reflection when refreshing throws. lookup queries A records and
 * then AAAA records, and returns every address found under the requested hostname.
 */
package app.connectivity.probe;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.vpn.logging.Logger;
import okhttp3.Dns;

import org.xbill.DNS.AAAARecord;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.ResolverConfig;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

/**
 * DNS resolver that uses protected TCP and UDP sockets to directly resolve hostnames,
 * bypassing system resolver.
 */
public class ProtectedDnsResolver implements Dns {

    public static final Logger log = new Logger("ProtectedDns");
    static {
        // Runs once at class load, before any lookup creates a Lookup that relies on these
        // defaults.
        try {
            Lookup.refreshDefault();
        } catch (Exception e) {
            // Fall back to setting the Lookup defaults by reflection
            try {
                // The fields are set in order, so if one fails the later ones are skipped and the
                // reflection error is logged.
                Field searchPath = Lookup.class.getDeclaredField("defaultSearchPath");
                searchPath.setAccessible(true);
                searchPath.set(null, ResolverConfig.getCurrentConfig().searchPath());

                Field caches = Lookup.class.getDeclaredField("defaultCaches");
                caches.setAccessible(true);
                caches.set(null, new HashMap<>());

                Field ndots = Lookup.class.getDeclaredField("defaultNdots");
                ndots.setAccessible(true);
                int n = ResolverConfig.getCurrentConfig().ndots();
                // A negative ndots from the system configuration is replaced with 1.
                ndots.setInt(null, n >= 0 ? n : 1);
            } catch (Exception reflectionException) {
                log.error(reflectionException);
            }
            // Log exception from Lookup.refreshDefault()
            log.error(e);
        }
    }

    public final SocketProtector protector;

    public ProtectedDnsResolver(SocketProtector protector) {
        this.protector = protector;
    }

    // Google public DNS server by default; runs may point it elsewhere
    public static String dnsServer = "8.8.8.8";
    /**
     * dnsServer and dnsPort are static, so changing them affects later lookups on every instance.
     */
    public static int dnsPort = SimpleResolver.DEFAULT_PORT;
    /**
     * Passed to setTimeout as 0 seconds plus these milliseconds, which gives each query a 3 second
     * timeout.
     */
    private static final int TIMEOUT_MILLIS = 3000;

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        try {
            // A fresh resolver is built on each call, so it picks up the current dnsServer and
            // dnsPort values.
            DecorableProtectedResolver resolver = new DecorableProtectedResolver(dnsServer, new ProtectingSocketDecorator(this));
            resolver.setPort(dnsPort);
            resolver.setTimeout(0, TIMEOUT_MILLIS);

            // Lookup A records first
            Lookup lookup = new Lookup(hostname, Type.A);
            lookup.setResolver(resolver);
            Record[] records = lookup.run();
            // A null result means the A query failed; only a type-not-found result goes on to try
            // AAAA, and every other failure throws at once.
            if (records == null) {
                // For IPv6-only hosts the A lookup fails with "type not found"
                if (lookup.getResult() == Lookup.TYPE_NOT_FOUND) {
                    // Lookup AAAA records
                    lookup = new Lookup(hostname, Type.AAAA);
                    lookup.setResolver(resolver);
                    records = lookup.run();
                    if (records == null) {
                        // Now, really fail
                        throw new UnknownHostException(hostname);
                    }
                } else {
                    // Fail soon
                    throw new UnknownHostException(hostname);
                }
            } else {
                // Additionally lookup AAAA records
                lookup = new Lookup(hostname, Type.AAAA);
                lookup.setResolver(resolver);
                // A failed AAAA query is ignored here, and the A answers are returned alone.
                Record[] aaaaRecords = lookup.run();
                if (aaaaRecords != null) {
                    // Combine IPv6 and IPv4 answers
                    Record[] joined = new Record[records.length + aaaaRecords.length];
                    // A records come first, so 2 A answers plus 1 AAAA answer give IPv4 addresses
                    // at indexes 0 and 1 and IPv6 at index 2.
                    System.arraycopy(records, 0, joined, 0, records.length);
                    System.arraycopy(aaaaRecords, 0, joined, records.length, aaaaRecords.length);
                    records = joined;
                }
            }

            InetAddress[] resolved = new InetAddress[records.length];
            for (int i = 0; i < records.length; i++) {
                Record rec = records[i];
                InetAddress addr = null;
                // Every record that is not an ARecord is handled as an AAAARecord.
                if (rec instanceof ARecord) {
                    ARecord aRecord = (ARecord) rec;
                    try {
                        Name name = aRecord.getName();
                        addr = name == null ? InetAddress.getByAddress(aRecord.getAddress().getAddress())
                                : InetAddress.getByAddress(name.toString(), aRecord.getAddress().getAddress());
                    } catch (UnknownHostException e) {
                        // address stays unset
                    }
                } else {
                    AAAARecord aaaaRecord = (AAAARecord) rec;
                    try {
                        Name name = aaaaRecord.getName();
                        addr = name == null ? InetAddress.getByAddress(aaaaRecord.getAddress().getAddress())
                                : InetAddress.getByAddress(name.toString(), aaaaRecord.getAddress().getAddress());
                    } catch (UnknownHostException e) {
                        // address stays unset
                    }
                }
                // Each address is rebuilt under the queried hostname, replacing the record name
                // used just above.
                resolved[i] = InetAddress.getByAddress(hostname, addr.getAddress());
            }

            return Arrays.asList(resolved);

        } catch (TextParseException e) {
            // A hostname that dnsjava cannot parse as a DNS name is reported as an unknown host.
            throw new UnknownHostException(hostname);
        }
    }

}
