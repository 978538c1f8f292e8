/*
 * Mutable box for a RemoteServiceSource reference, which starts as null.
 */
package app.ucr.core;

public class ServiceSourceHolder {

    public RemoteServiceSource source;
}
