/*
 * Holds the values a VPN session starts with, built through the nested Builder. The constructor
 * copies the builder's fields and makes its own copy of the DNS rule list. edit goes the other
 * way: it fills a new builder from this config, so a changed copy can be built without touching
 * the original. The reason is the only field that can change after construction, through
 * updateReason. empty() gives an empty location and reason, a null categorization config and no
 * DNS rules.
 */
package com.anchorfree.hydrasdk;

import com.anchorfree.hydrasdk.dns.DnsRule;
import com.anchorfree.hydrasdk.fireshield.FireshieldConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * What a VPN session is started with: the country to connect to, the reason of the start, the
 * traffic categorization settings and the DNS rules.
 */
public class SessionConfig {
    private final String virtualLocation;
    private String reason;
    private final FireshieldConfig config;
    private final List<DnsRule> dnsRules;

    public SessionConfig(Builder builder) {
        this.virtualLocation = builder.virtualLocation;
        this.reason = builder.reason;
        this.config = builder.config;
        // A copy, so rules added to the builder after build() don't reach this config.
        this.dnsRules = new ArrayList<>(builder.dnsRules);
    }

    public static SessionConfig empty() {
        return new Builder().build();
    }

    public String getVirtualLocation() {
        return virtualLocation;
    }

    public String getReason() {
        return reason;
    }

    /**
     * This is the only setter, because reason is the only non-final field.
     */
    public void updateReason(String reason) {
        this.reason = reason;
    }

    public FireshieldConfig getConfig() {
        return config;
    }

    public List<DnsRule> getDnsRules() {
        return dnsRules;
    }

    /**
     * A builder holding this config's values.
     */
    public Builder edit() {
        Builder builder = new Builder();
        builder.virtualLocation = virtualLocation;
        builder.reason = reason;
        builder.config = config;
        // The builder's dnsRules is final, so it is filled with addAll and can't be replaced; the
        // builder then holds its own list, separate from this config's.
        builder.dnsRules.addAll(dnsRules);
        return builder;
    }

    public static class Builder {
        public String virtualLocation = "";
        public String reason = "";
        public FireshieldConfig config;
        public final List<DnsRule> dnsRules = new ArrayList<>();

        public SessionConfig build() {
            return new SessionConfig(this);
        }
    }
}
