/*
 * Empty marker interface; OkHttpNetworkLayer is the implementation shown here.
 */
package app.api;

public interface NetworkLayer {

}
