/*
 * Android RemoteException subtype built only from a caller-supplied message.
 */
package app.vpn.status;

import android.os.RemoteException;

public class RemoteServiceException extends RemoteException {
    public RemoteServiceException(String message) {
        super(message);
    }
}
