/*
 * Gson maps the API's JSON reply onto these fields. The @SerializedName annotations bind
 * snake_case keys such as expire_time to the camelCase fields, while the other fields match their
 * keys by name. The result code and error text come from BaseResponse.
 */
package com.anchorfree.hydrasdk.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * VPN credentials reply: servers, login pair and expiry (epoch milliseconds).
 */
public class Credentials extends BaseResponse {

    /**
     * Stays null when the reply has no servers key, because Gson leaves absent fields untouched.
     */
    public List<CredentialsServer> servers;
    public String protocol;
    public String username;
    public String password;
    /** Server address used when servers is empty. */
    public String ip;
    public String country;
    @SerializedName("expire_time")
    public long expireTime;
    @SerializedName("hydra_cert")
    public String hydraCert;
    @SerializedName("user_country")
    public String userCountry;
    @SerializedName("user_country_region")
    public String userCountryRegion;

    public List<CredentialsServer> getServers() {
        return servers;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getIp() {
        return ip;
    }

    public String getCountry() {
        return country;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getHydraCert() {
        return hydraCert;
    }

    public String getUserCountry() {
        return userCountry;
    }

    public String getUserCountryRegion() {
        return userCountryRegion;
    }
}
