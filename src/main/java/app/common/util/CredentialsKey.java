package app.common.util;

import com.anchorfree.hydrasdk.api.response.Credentials;

/**
 * The key node pings are kept under: the VPN server the credentials point at.
 */
public class CredentialsKey {

    public static String toKey(Credentials credentials) {
        // Keys by server address only; null credentials give the key "".
        return TrackingUtils.getServerIp(credentials);
    }
}
