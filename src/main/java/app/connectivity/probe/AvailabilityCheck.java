package app.connectivity.probe;

import app.sdk.tasks.Task;

/**
 * One network probe whose outcome arrives asynchronously as a Task.
 */
public interface AvailabilityCheck {
    /**
     * Run the check
     */
    Task<CheckResult> run();
}
