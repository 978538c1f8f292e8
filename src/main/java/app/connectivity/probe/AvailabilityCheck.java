package app.connectivity.probe;

import bolts.Task;

/**
 * One network probe whose outcome arrives asynchronously as a Task.
 */
public interface AvailabilityCheck {
    /**
     * Run the check
     */
    Task<CheckResult> run();
}
