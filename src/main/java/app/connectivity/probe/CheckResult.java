/*
 * Immutable record of one availability check: a type label, a result text, an optional url and
 * whether the check succeeded.
 */
package app.connectivity.probe;

public class CheckResult {
    public final String type;
    public final String result;
    public final String url;
    public final boolean success;

    public CheckResult(String type, String result, String url, boolean success) {
        this.type = type;
        this.result = result;
        this.url = url;
        this.success = success;
    }
}
