/*
 * Produced by HydraException.wrapWithStackTrace, with the stack trace text of its cause as
 * message.
 */
package app.vpn.status;

public class StackTraceException extends HydraException {
    public StackTraceException(String s, Throwable cause) {
        super(s, cause);
    }
}
