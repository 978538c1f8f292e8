/*
 * Marker type for probe results. ProbeContext is the shown implementation.
 */
package app.ucr.gpr;

public interface ProbeResultListener {

}
