/*
 * Runnable that passes one message string to each of the runner's message listeners in iteration
 * order; with no listeners it does nothing.
 */
package app.vpn.dispatch;

import app.vpn.client.MessageListener;

public final class MessageDispatcher implements Runnable {

    public final TaskRunner owner;

    public final String message;

    public MessageDispatcher(TaskRunner owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public final void run() {

        final TaskRunner taskRunner = owner;
        final String item = message;

        for (MessageListener handler : taskRunner.messageListeners) {
            handler.onMessage(item);
        }
    }
}
