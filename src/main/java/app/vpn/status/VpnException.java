/*
 * Coded VPN failure. Codes come from callers, from vpnError, or from fromKey, which maps two
 * string keys to fixed codes and messages. isRetryable classifies a bare code, and transportErrors
 * is always an empty string from the only constructor.
 */
package app.vpn.status;

public class VpnException extends HydraException {
    public final int code;
	public final String transportErrors;

	/**
	 * Unknown keys return null, so callers must check the result; a null key throws
	 * NullPointerException from the string switch.
	 */
	public static VpnException fromKey(String key) {
        switch (key) {
            case "a_error":
                return new VpnException(-100, "VPN stopped by RemoteVpn");
            case "a_network":
                return new VpnException(281, "ConnectionObserver detected network change");
            default:
                return null;
        }
    }

    public VpnException(int code, String message) {
        super(message);
        this.code = code;
        transportErrors = "";
    }

	/**
	 * Any positive code, plus -11, counts as retryable. Example: 281 from "a_network" is
	 * retryable, while -100 from "a_error" is not.
	 */
	public static boolean isRetryable(int code) {
        return code > 0 || code == -11;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "VPNException{" +
        "code=" + code +
        ", transportErrors='" + transportErrors + '\'' +
        '}';
    }
}
