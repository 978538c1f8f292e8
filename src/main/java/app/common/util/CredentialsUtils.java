package app.common.util;

import com.anchorfree.hydrasdk.api.response.Credentials;

/**
 * Facts read off VPN credentials.
 */
public class CredentialsUtils {

    /**
     * The address the device shows to the outside once connected: the VPN server's.
     */
    public static String getRemoteIp(Credentials credentials) {
        // Same value as TrackingUtils.getServerIp, and "" for null credentials.
        return TrackingUtils.getServerIp(credentials);
    }
}
