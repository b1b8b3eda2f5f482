/*
 * Static front end that checks the shared logger's level before building a message, so
 * String.format runs only for priorities that will be emitted. Every method casts logger to
 * AbstractLogger, so a replacement logger must extend it.
 */
package cn.com.lorvatix.sdk.hke.log;

import android.util.Log;

import java.util.Locale;

public final class Log2 {
    /**
     * Assigning a Logger that does not extend AbstractLogger makes every method here throw
     * ClassCastException.
     */
    public static Logger logger = DefaultLogger.INSTANCE;

    /**
     * The simple class name is passed as the tag, which AbstractLogger.error drops.
     */
    public static void logError(Class<?> clazz, String message) {
        if (((AbstractLogger) logger).isLoggable(Log.ERROR)) {
            ((AbstractLogger) logger).error(clazz.getSimpleName(), message);
        }
    }

    public static void logErrorWithStack(
            Class<?> clazz, String message, Throwable t) {
        if (((AbstractLogger) logger).isLoggable(Log.ERROR)) {
            ((AbstractLogger) logger).log(Log.ERROR, message, t);
        }
    }

    /**
     * Locale.CHINA keeps number formatting fixed whatever the device locale is.
     */
    public static void logFormattedError(Throwable t, String format, Object... args) {
        if (((AbstractLogger) logger).isLoggable(Log.ERROR)) {
            String message = String.format(Locale.CHINA, format, args);
            ((AbstractLogger) logger).log(Log.ERROR, message, t);
        }
    }

    /**
     * args must supply a string and then an integer value, e.g. ("login", 5000) yields "Request
     * <login> timeout: 5000(ms)".
     */
    public static void logTimeout(Object... args) {
        if (((AbstractLogger) logger).isLoggable(Log.ERROR)) {
            ((AbstractLogger) logger).error("HKE-SDK",
                    String.format(Locale.CHINA, "Request <%s> timeout: %d(ms)", args));
        }
    }

    public static void logInfoFormatted(String format, Object arg) {
        if (((AbstractLogger) logger).isLoggable(Log.INFO)) {
            ((AbstractLogger) logger).info("HKE-SDK", String.format(Locale.CHINA, format, arg));
        }
    }

    /**
     * module is not used; only message is logged.
     */
    public static void logVerbose(String module, String message) {
        if (((AbstractLogger) logger).isLoggable(Log.VERBOSE)) {
            ((AbstractLogger) logger).log(Log.VERBOSE, message, null);
        }
    }
}
