package com.anchorfree.hydrasdk.fireshield;

/**
 * The page a blocked request is sent to.
 */
public class AlertPage {
    private final String domain;
    private final String path;

    /**
     * Domain and path are kept separately, as given; nothing here joins or checks them.
     */
    public AlertPage(String domain, String path) {
        this.domain = domain;
        this.path = path;
    }

    public String getDomain() {
        return domain;
    }

    public String getPath() {
        return path;
    }
}
