package d.d.b.m1.executor;

import android.os.Handler;
import android.os.Looper;

/**
 * An executor that runs the tasks on the main thread.
 */
public class MainThreadExecutor implements TaskExecutor {
    /**
     * Bound to the main looper, so tasks run there whatever thread calls execute.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    
    public MainThreadExecutor(ExecutorSettings settings) 
	{
    }

    @Override
    public void execute(Runnable command) {
        // Only queues the task and returns at once; exceptions surface on the main thread, not in
        // the caller.
        handler.post(command);
    }
}
