/*
 * Decides where a Runnable runs, inline as in SyncExecutor or posted as in MainThreadExecutor.
 */
package d.d.b.m1.executor;

public interface TaskExecutor {
    void execute(Runnable runnable);
}
