/*
 * IOException root for the request, connection, server and wrapped I/O failures in this package,
 * apart from HydraException.
 */
package app.vpn.status;

import java.io.IOException;

public class BaseHydraException extends IOException {
    public BaseHydraException() {
    }

    public BaseHydraException(Throwable cause) {
        super(cause);
    }

    public BaseHydraException(String message) {
        super(message);
    }

    public static final int DEFAULT_CODE = 0;
}
