package com.anchorfree.hydrasdk.dns;

import android.content.Context;

import com.google.gson.TypeAdapterFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * How the DNS proxy treats a set of domains ("bypass" or "proxy_peer"), the domains given as a
 * list or as a file of one domain a line.
 */
public class DnsRule implements RuleAdapterFactory.FileRule {
    public static final TypeAdapterFactory serializer = new RuleAdapterFactory<>(DnsRule.class);

    private final String mode;
    private final List<String> domains;
    private final String file;
    private final Map<String, Object> opts;

    public DnsRule(String mode, List<String> domains, String file, Map<String, Object> opts) {
        this.mode = mode;
        this.domains = domains;
        this.file = file;
        // Null opts become an empty map, so getOpts never returns null.
        this.opts = opts != null ? opts : new HashMap<String, Object>();
    }

    public String getMode() {
        return mode;
    }

    public Map<String, Object> getOpts() {
        return opts;
    }

    /**
     * The rule's domain file: the given one, or the domain list written to a file in cacheDir.
     */
    public File getFile(Context context, File cacheDir) {
        return domainsFile(file, domains, cacheDir);
    }

    @Override
    public DnsRule withFile() throws IOException {
        // A rule that already has a file is returned as is. Otherwise the domains go to a new temp
        // file, and the copy holds only its path; that copy is what gets serialized.
        return file != null ? this : new DnsRule(mode, null, domainsFile(null, domains, null).getAbsolutePath(), opts);
    }

    /**
     * The given file, or a new file in dir (the temp directory when null) holding the domains one
     * a line; null when the list can't be written.
     */
    public static File domainsFile(String file, List<String> domains, File dir) {
        if (file != null) {
            // A given path wins even when domains are also set; the file is not checked for
            // existence.
            return new File(file);
        }
        try {
            // Each call without a file creates another uniquely named file; nothing here deletes
            // it.
            File out = File.createTempFile("rules", ".txt", dir);
            try (FileWriter writer = new FileWriter(out)) {
                for (String domain : domains) {
                    writer.write(domain + "\n");
                }
            }
            return out;
        } catch (IOException e) {
            // A write failure gives null instead of an exception.
            return null;
        }
    }

    public static class Builder {
        private final String mode;

        private Builder(String mode) {
            this.mode = mode;
        }

        /**
         * Rules whose domains bypass the VPN.
         */
        public static Builder bypass() {
            return new Builder("bypass");
        }

        public DnsRule fromFile(String path) {
            // A path-only rule: domains stay null and opts become an empty map.
            return new DnsRule(mode, null, path, null);
        }
    }
}
