/*
 * Gson fills the four byte counts from the reply's snake_case keys through @SerializedName; the
 * result code comes from BaseResponse.
 */
package com.anchorfree.hydrasdk.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Traffic allowance reply, in bytes; result "UNLIMITED" means no limit applies.
 */
public class RemainingTraffic extends BaseResponse {

    /**
     * Each long stays 0 when its key is absent, and a caller can't tell that apart from a real
     * zero.
     */
    @SerializedName("traffic_start")
    public long trafficStart;
    @SerializedName("traffic_limit")
    public long trafficLimit;
    @SerializedName("traffic_used")
    public long trafficUsed;
    @SerializedName("traffic_remaining")
    public long trafficRemaining;

    public long getTrafficStart() {
        return trafficStart;
    }

    public long getTrafficLimit() {
        return trafficLimit;
    }

    public long getTrafficUsed() {
        return trafficUsed;
    }

    public long getTrafficRemaining() {
        return trafficRemaining;
    }
}
