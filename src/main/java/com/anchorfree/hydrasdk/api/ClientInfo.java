/*
 * Carries the client's carrier id and API base URL, set through the constructor or through the
 * chained Builder. asMap returns only the carrier id as a form field; the base URL is not
 * included.
 */
package com.anchorfree.hydrasdk.api;

import java.util.HashMap;
import java.util.Map;

/**
 * The client's carrier id and the API base URL it talks to.
 */
public class ClientInfo {

    public final String carrierId;
    public final String baseUrl;

    public ClientInfo(String carrierId, String baseUrl) {
        this.carrierId = carrierId;
        this.baseUrl = baseUrl;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getCarrierId() {
        return carrierId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Login form fields of this client.
     */
    public Map<String, String> asMap() {
        // A new HashMap on each call, so a caller can add fields of its own; a null carrier id
        // goes in as a null value.
        Map<String, String> map = new HashMap<>();
        map.put("carrier_id", carrierId);
        return map;
    }

    public static class Builder {
        public String carrierId;
        public String baseUrl;

        public Builder carrierId(String carrierId) {
            this.carrierId = carrierId;
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * Nothing is checked here, so an unset field stays null in the built object.
         */
        public ClientInfo build() {
            return new ClientInfo(carrierId, baseUrl);
        }
    }
}
