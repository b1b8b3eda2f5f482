/*
 * Marker type for Log2's logger field; it declares no methods, so callers cast to AbstractLogger.
 */
package cn.com.lorvatix.sdk.hke.log;

public interface Logger {}
