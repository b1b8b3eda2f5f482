/*
 * Concrete AbstractLogger, shared as the static instance that Log2 uses by default.
 */
package cn.com.lorvatix.sdk.hke.log;

public final class DefaultLogger extends AbstractLogger {

    public static DefaultLogger INSTANCE = new DefaultLogger();
}
