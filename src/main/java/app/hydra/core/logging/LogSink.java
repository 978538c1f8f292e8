package app.hydra.core.logging;

import java.io.File;

/**
 * Where tagged log messages go; the logger writes every message through one sink.
 */
public interface LogSink {

    void info(String tag, String msg);

    void error(String tag, String msg);

    void verbose(String tag, String msg);

    void debug(String tag, String msg);

    /**
     * The error variant used for failures that have a cause; the throwable accompanies the
     * message.
     */
    void error(String tag, String msg, Throwable throwable);

    /**
     * Writes what the sink holds to a new file in dir; null when it holds nothing or fails.
     */
    File dump(File dir);
}
