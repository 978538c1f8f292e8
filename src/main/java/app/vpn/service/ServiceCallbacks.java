/*
 * Declares no members, so implementing it requires no methods at all.
 */
package app.vpn.service;

public interface ServiceCallbacks {
}
