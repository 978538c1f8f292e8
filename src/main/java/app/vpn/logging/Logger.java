/*
 * Routes tagged messages from every Logger through one shared Sink. The sink's volatile target can
 * be replaced with setSink; until then a LogcatSink writes to android.util.Log. The format
 * variants build their text with String.format before handing it to the sink. LogFiles asks the
 * current target to dump into a directory, then picks the newest log file there.
 */
package app.vpn.logging;

import android.util.Log;

import app.hydra.core.logging.LogSink;

import java.io.File;

/**
 * A tagged logger. Every logger writes through the one static sink, which is Logcat unless
 * another {@link LogSink} is installed with {@link #setSink}.
 */
public class Logger {

    /**
     * The shared sink; {@code delegate} and {@code printer} are the same object.
     */
    public static final Sink sink = new Sink();
    public static final Sink delegate = sink;
    public static final Sink printer = sink;
    public static final Logger defaultLogger = new Logger("Default");
    public static final LogFiles logFiles = new LogFiles();

    public final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    /**
     * All loggers, including ones already created, share this sink, so they switch at once;
     * volatile lets other threads see the new target.
     */
    public static void setSink(LogSink target) {
        sink.target = target;
    }

    public void log(String msg) {
        sink.info(tag, msg);
    }

    public void info(String msg) {
        sink.info(tag, msg);
    }

    public void infoFormat(String format, Object... args) {
        sink.info(tag, String.format(format, args));
    }

    public void logf(String format, Object... args) {
        sink.info(tag, String.format(format, args));
    }

    public void verbose(String msg) {
        sink.verbose(tag, msg);
    }

    public void warn(String msg) {
        sink.warning(tag, msg);
    }

    /**
     * With no args the format text is passed unchanged, so a message containing % logs without
     * String.format throwing; debug("n=%d", 3) logs "n=3".
     */
    public void debug(String format, Object... args) {
        sink.debug(tag, args.length == 0 ? format : String.format(format, args));
    }

    public void debugFormat(String format, Object... args) {
        debug(format, args);
    }

    public void d(String format, Object... args) {
        debug(format, args);
    }

    public void error(String msg) {
        sink.error(tag, msg);
    }

    /**
     * String.valueOf turns a null message into the text "null", so the sink is never handed a null
     * message.
     */
    public void error(Throwable throwable) {
        sink.error(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    public void e(Throwable throwable) {
        error(throwable);
    }

    public void logException(Throwable throwable) {
        error(throwable);
    }

    /**
     * Forwards tagged messages to the installed sink.
     */
    public static final class Sink {
        public volatile LogSink target = new LogcatSink();

        public void debug(String tag, String msg) {
            target.debug(tag, msg);
        }

        public void verbose(String tag, String msg) {
            target.verbose(tag, msg);
        }

        public void info(String tag, String msg) {
            target.info(tag, msg);
        }

        public void log(String tag, String msg) {
            target.info(tag, msg);
        }

        public void print(String tag, String msg) {
            target.info(tag, msg);
        }

        /**
         * Warnings are written at the target's error level, so in Logcat they show as errors.
         */
        public void warning(String tag, String msg) {
            target.error(tag, msg);
        }

        public void error(String tag, String msg) {
            target.error(tag, msg);
        }

        public void error(String tag, String msg, Throwable throwable) {
            target.error(tag, msg, throwable);
        }
    }

    /**
     * The default sink: Logcat only, nothing kept.
     */
    public static final class LogcatSink implements LogSink {
        @Override
        public void info(String tag, String msg) {
            Log.i(tag, msg);
        }

        @Override
        public void error(String tag, String msg) {
            Log.e(tag, msg);
        }

        @Override
        public void verbose(String tag, String msg) {
            Log.v(tag, msg);
        }

        @Override
        public void debug(String tag, String msg) {
            Log.d(tag, msg);
        }

        @Override
        public void error(String tag, String msg, Throwable throwable) {
            Log.e(tag, msg, throwable);
        }

        /**
         * Nothing is kept, so no file is written and lastLogFile sees only files already in the
         * directory.
         */
        @Override
        public File dump(File dir) {
            return null;
        }
    }

    /**
     * Finds the log files that sinks dump.
     */
    public static final class LogFiles {
        /**
         * The newest log file in dir, after the sink has dumped what it holds; null when there is
         * none.
         */
        public File lastLogFile(File dir) {
            // Dumping first puts any file the sink writes among those listed; the returned file is
            // not used.
            sink.target.dump(dir);
            File last = null;
            // listFiles gives null when dir is not a readable directory, which leaves the result
            // null.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Only names starting with "log" and ending with ".txt" count; with >=, a
                    // later-listed file with an equal modification time wins.
                    if (file.getName().startsWith("log") && file.getName().endsWith(".txt")
                            && (last == null || file.lastModified() >= last.lastModified())) {
                        last = file;
                    }
                }
            }
            return last;
        }
    }
}
