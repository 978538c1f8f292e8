package app.hydra.core;

import com.anchorfree.hydrasdk.api.response.Credentials;

/**
 * Produces a config string from credentials, the remote config body and the current config.
 */
public interface ConfigPatcher {

    /**
     * Returns the config string to use for the given credentials, remote body and config.
     */
    String patch(Credentials credentials, String remote, String config);
}
