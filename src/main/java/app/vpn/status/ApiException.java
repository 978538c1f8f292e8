/*
 * Holds an integer code and response content next to the message of a failed API call, and
 * toString prints all three.
 */
package app.vpn.status;

public class ApiException extends HydraException {
    public final int code;
    public final String content;

    @Override
    public String toString() {
        return "ApiHydraException{" +
        "code=" + code +
        "message=" + this.getMessage() +
        "content=" + content +
        '}';
    }

    public ApiException(int code, String content, String message) {
        super(message);
        this.code = code;
        this.content = content;
    }
}
