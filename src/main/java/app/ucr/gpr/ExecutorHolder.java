/*
 * Shares one single-thread executor, so probe tasks run one at a time in submit order.
 */
package app.ucr.gpr;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ExecutorHolder {

    public static final Executor EXECUTOR;

    static {
        EXECUTOR = Executors.newSingleThreadExecutor();
    }

}
