/*
 * Filters messages by a minimum priority and sends each one, with any throwable's stack trace
 * appended, to a native sink in NativeCrypto. Callers such as Log2 check isLoggable before calling
 * log, info or error.
 */
package cn.com.lorvatix.sdk.hke.log;

import android.util.Log;

import cn.com.lorvatix.sdk.hke.NativeCrypto;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class AbstractLogger implements Logger {
    /**
     * With the default WARN, isLoggable rejects VERBOSE, DEBUG and INFO and accepts WARN and
     * ERROR.
     */
    public int level = Log.WARN;

    /**
     * log does not check level itself; filtering is left to callers.
     */
    public final void log(int priority, String message, Throwable t) {
        String stackTrace = "";
        if (t != null) {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            stackTrace = sw.toString();
        }
        if (!stackTrace.isEmpty()) {
            message = message + '\n' + stackTrace;
        }
        NativeCrypto._1e7b05019f6eeda307a9d6520a9576f450a23f16(priority, message);
    }

    public final boolean isLoggable(int priority) {
        return level <= priority;
    }

    /**
     * tag is ignored here and in error, so only the message reaches the sink.
     */
    public final void info(String tag, String message) {
        log(Log.INFO, message, null);
    }

    public final void error(String tag, String message) {
        log(Log.ERROR, message, null);
    }

}
