package com.anchorfree.hydrasdk.api.response;

/**
 * One VPN server of a credentials reply.
 */
public class CredentialsServer {

    /**
     * AFVpnService.report uses this address as the server's name and as its only address.
     */
    public String address;
    public String country;

    public String getAddress() {
        return address;
    }

    public String getCountry() {
        return country;
    }
}
