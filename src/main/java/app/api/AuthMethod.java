package app.api;

/**
 Represents auth method.
 */
public class AuthMethod {

    public final String type;
    public final String accessToken;

    /**
     * Constructor
     * @param type type of auth method
     */
    public AuthMethod(String type) {
        // This form leaves accessToken null.
        this.type = type;
        this.accessToken = null;
    }

    /**
     * Constructor
     * @param type type of auth method
     * @param accessToken access token
     */
    public AuthMethod(String type, String accessToken) {
        this.type = type;
        this.accessToken = accessToken;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("AuthMethod{");
        sb.append("type='").append(type).append('\'');
        sb.append(", accessToken='").append(accessToken).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
