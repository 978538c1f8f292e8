/*
 * BaseHydraException with no message; only the implicit no-argument constructor exists.
 */
package app.vpn.status;

public class ServerException extends BaseHydraException {
}
