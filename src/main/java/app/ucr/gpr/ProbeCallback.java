/*
 * Marker type for probe listeners. The shown callers cast it to ProbeListener.
 */
package app.ucr.gpr;

public interface ProbeCallback {
}
