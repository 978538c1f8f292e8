/*
 * Socket protection for the probe package, built on a control read from an already finished
 * session task. Each socket is wrapped as a ParcelFileDescriptor and its descriptor number is
 * passed to the control's protectSocket. The wrapper is then closed whatever the outcome.
 */
package app.vpn.dispatch;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import app.vpn.service.VpnControl;
import bolts.Task;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.Socket;

public class SocketProtector implements app.connectivity.probe.SocketProtector {

    public final TaskRunner owner;

    public final Task<VpnControl> session;

    public SocketProtector(TaskRunner owner, Task<VpnControl> session) {

        this.owner = owner;
        this.session = session;
    }

    @Override
    public boolean protectUdp(DatagramSocket socket) {

        // The session task must already hold a control. SocketProtectorTask builds this object
        // only after the task finished without a fault.
        VpnControl control = session.getResult();
        // fromDatagramSocket duplicates the socket's descriptor, so closing the wrapper below
        // leaves the socket open.
        ParcelFileDescriptor fd = ParcelFileDescriptor.fromDatagramSocket(socket);

        try {
            return control.protectSocket(fd.getFd());
        } catch (RemoteException e) {
            owner.logger.error(e);
            return false;
        } finally {
            // The duplicate descriptor is closed on every exit path; a close failure is only
            // logged and does not change the return value.
            try {fd.close();} catch (IOException e) {owner.logger.error(e);}
        }
    }

    /**
     * Same steps as protectUdp, but fromSocket wraps a TCP socket's descriptor.
     */
    @Override
    public boolean protectTcp(Socket socket) {

        VpnControl control = session.getResult();
        ParcelFileDescriptor fd = ParcelFileDescriptor.fromSocket(socket);

        try {
            return control.protectSocket(fd.getFd());
        } catch (RemoteException e) {
            owner.logger.error(e);
            return false;
        } finally {
            try {fd.close();} catch (IOException e) {owner.logger.error(e);}
        }
    }

}
