/*
 * Immutable holder of the server list, protocol and login pair, with each field final and set once
 * by the constructor.
 */
package com.anchorfree.hydrasdk.api.data;

import com.anchorfree.hydrasdk.api.response.CredentialsServer;

import java.util.List;

/**
 * Servers, protocol and login pair handed to the tunnel.
 */
public class ServerCredentials {

    public final List<CredentialsServer> servers;
    public final String protocol;
    public final String username;
    public final String password;

    public ServerCredentials(List<CredentialsServer> servers, String protocol, String username, String password) {
        // The list is stored as given, not copied, so changes the caller makes to it later show
        // through getServers.
        this.servers = servers;
        this.protocol = protocol;
        this.username = username;
        this.password = password;
    }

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
}
