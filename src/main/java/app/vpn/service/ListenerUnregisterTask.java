/*
 * Runnable that, when run, removes a remote state listener from the service's listener list.
 */
package app.vpn.service;

public final class ListenerUnregisterTask implements Runnable {
  public final VpnServiceStub binding;
  public final RemoteVpnStateListener listener;

  @Override
  public final void run() {
    // A null listener is skipped, so the task does nothing.
    if (listener != null) {
      binding.service.vpnStateListeners.unregister(listener);
    }
  }

  public ListenerUnregisterTask(VpnServiceStub serviceStub, RemoteVpnStateListener remoteListener) {
    binding = serviceStub;
    listener = remoteListener;
  }
}
