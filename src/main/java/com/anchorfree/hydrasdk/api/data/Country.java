package com.anchorfree.hydrasdk.api.data;

/**
 * A country code with the number of servers it has.
 */
public class Country {

    public String country;
    /**
     * Number of servers in this country, as the reply gives it.
     */
    public int servers;

    public String getCountry() {
        return country;
    }

    public int getServers() {
        return servers;
    }
}
