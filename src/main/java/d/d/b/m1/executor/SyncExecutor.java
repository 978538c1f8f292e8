/*
 * Runs each task at once on the calling thread, so exceptions propagate to the caller.
 */
package d.d.b.m1.executor;

public class SyncExecutor implements TaskExecutor {

    public SyncExecutor(ExecutorSettings settings) 
	{

    }

    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
