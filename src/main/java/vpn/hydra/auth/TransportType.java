/*
 * Lists the transport choices, each with the string sent as the "type" request parameter. toString
 * returns that string, for example "openvpn" for OPENVPN_AUTO.
 */
package vpn.hydra.auth;

public enum TransportType {
    HYDRA_TCP("hydra-tcp"),
    OPENVPN_TCP("openvpn-tcp"),
    OPENVPN_UDP("openvpn-udp"),
    OPENVPN_AUTO("openvpn"),
    ;
    public final String value;

    TransportType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
