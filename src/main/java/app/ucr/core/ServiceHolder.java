/*
 * Empty marker interface for the targets passed to RemoteServiceSource.dispatch.
 */
package app.ucr.core;

public interface ServiceHolder<T> {

}
