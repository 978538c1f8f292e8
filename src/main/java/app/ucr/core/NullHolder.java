/*
 * Stateless ServiceHolder with one shared instance, EMPTY, used as the no-service target.
 */
package app.ucr.core;

public class NullHolder implements ServiceHolder {

    public static final ServiceHolder EMPTY = new NullHolder();
}
