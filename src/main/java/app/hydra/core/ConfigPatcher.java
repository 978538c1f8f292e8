package app.hydra.core;

import com.anchorfree.hydrasdk.api.response.Credentials;

/**
 * Produces a config string from credentials, a config source and a hash.
 */
public interface ConfigPatcher {

    /**
     * Returns the config string to use for the given credentials and hash.
     */
    String sign(Credentials credentials, String config, String hash);
}
