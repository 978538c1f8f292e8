/*
 * Logs every message into one static in-memory list shared by all instances, and forwards it to
 * logcat only when its priority meets the level threshold. dump copies the whole list into a new
 * temporary file, so the collected history can be read from disk.
 */
package app.hydra.core;

import android.annotation.SuppressLint;
import android.util.Log;

import app.hydra.core.logging.LogSink;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("LogNotTimber")
public class BufferedLogger implements LogSink {

    public static List<String> logBuffer = new LinkedList<String>();
    /**
     * Lowest logcat priority that is forwarded, compared against Log constants where VERBOSE <
     * DEBUG < INFO < ERROR; for example level Log.INFO forwards info and error calls, while debug
     * and verbose ones are only buffered. The default 0 forwards everything.
     */
    public int level;

    @Override
    public void info(String tag, String msg) {
        // The shared buffer is locked, so writers and dumps of all instances exclude each other.
        synchronized (logBuffer) {
            logBuffer.add(String.format("%s: %s", tag, msg));
        }
        if (level <= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    @Override
    public void error(String tag, String msg) {
        synchronized (logBuffer) {
            logBuffer.add(String.format("%s: %s", tag, msg));
        }
        if (level <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }

    @Override
    public void verbose(String tag, String msg) {
        synchronized (logBuffer) {
            logBuffer.add(String.format("%s: %s", tag, msg));
        }
        if (level <= Log.VERBOSE) {
            Log.v(tag, msg);
        }
    }

    @Override
    public File dump(File dir) {
        File log = null;
        try {
            // On any failure the partial file is deleted and null returned, so a non-null result
            // holds the whole buffer.
            log = File.createTempFile("log", ".txt", dir);
            try (FileOutputStream fos = new FileOutputStream(log)) {
                synchronized (logBuffer) {
                    for (String msg : logBuffer) {
                        fos.write(msg.getBytes());
                    }
                }
            }
            return log;
        } catch (Throwable e) {
            e.printStackTrace();
            if (log != null) {
                log.delete();
            }
            return null;
        }
    }

    @Override
    public void error(String tag, String msg, Throwable throwable) {
        synchronized (logBuffer) {

            logBuffer.add(String.format("%s: %s", tag, msg));
            if (throwable != null) {

                // The stack trace is buffered as a separate entry after the message.
                logBuffer.add(Log.getStackTraceString(throwable));
            }

        }
        if (level <= Log.ERROR) {
            Log.e(tag, msg, throwable);
        }
    }

    @Override
    public void debug(String tag, String msg) {
        synchronized (logBuffer) {
            logBuffer.add(String.format("%s: %s", tag, msg));
        }
        if (level <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

}
