/*
 * A Runnable whose run does nothing; its constructor ignores the callback it is given.
 */
package app.vpn.ui;

import com.abb.vpn.Activities.ContentsActivity.ContentsCallback;

public class ContentsIdleTask implements Runnable {
    public ContentsIdleTask(ContentsCallback callback) {
    }

    @Override
    public void run() {

    }
}
