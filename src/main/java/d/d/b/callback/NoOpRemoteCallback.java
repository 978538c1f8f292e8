/*
 * RemoteCallback that ignores every delivery; NO_OP is a shared raw-typed instance.
 */
package d.d.b.callback;

public class NoOpRemoteCallback implements RemoteCallback {
    public static final RemoteCallback NO_OP = new NoOpRemoteCallback();

    @Override
    public void deliver(Object arg) {
    }
}
