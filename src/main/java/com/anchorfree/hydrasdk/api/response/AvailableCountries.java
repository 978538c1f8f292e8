package com.anchorfree.hydrasdk.api.response;

import com.anchorfree.hydrasdk.api.data.Country;

import java.util.List;

/**
 * Reply listing the countries that have servers.
 */
public class AvailableCountries extends BaseResponse {

    /**
     * Null when the reply has no countries field.
     */
    public List<Country> countries;

    public List<Country> getCountries() {
        return countries;
    }
}
