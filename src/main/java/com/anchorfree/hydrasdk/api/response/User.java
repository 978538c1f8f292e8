package com.anchorfree.hydrasdk.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Login reply carrying the access token for later requests.
 */
public class User extends BaseResponse {

    /**
     * Null when the reply has no access_token field; toString then shows "none".
     */
    @SerializedName("access_token")
    public String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Only tells whether a token is present, so the token itself never reaches the log.
     */
    @Override
    public String toString() {
        return "User{accessToken=" + (accessToken == null ? "none" : "present") + "}";
    }
}
