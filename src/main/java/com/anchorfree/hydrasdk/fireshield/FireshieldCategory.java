package com.anchorfree.hydrasdk.fireshield;

import java.util.HashMap;
import java.util.Map;

/**
 * A category of traffic and what is done with it ("proxy", "bypass", "block", ...).
 */
public class FireshieldCategory {
    private final String category;
    private final String type;
    private final Map<String, Object> opts;

    public FireshieldCategory(String category, String type, Map<String, Object> opts) {
        this.category = category;
        this.type = type;
        // Unlike DnsRule, a null opts map is kept as null here.
        this.opts = opts;
    }

    public String getCategory() {
        return category;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getOpts() {
        return opts;
    }

    public static class Builder {
        /**
         * A category whose traffic goes through the VPN.
         */
        public static FireshieldCategory proxy(String category) {
            // Each call gets its own empty opts map, so categories built here never share one.
            return new FireshieldCategory(category, "proxy_peer", new HashMap<String, Object>());
        }
    }
}
