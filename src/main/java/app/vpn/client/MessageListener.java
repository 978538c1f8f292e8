/*
 * Callback that receives each text message read from the server.
 */
package app.vpn.client;

public interface MessageListener {
    void onMessage(String message);
}
