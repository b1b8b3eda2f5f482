/*
 * Throws NullPointerException with msg's string form ("null" for a null msg) when obj is null, and
 * otherwise returns obj.
 */
package cn.com.lorvatix.sdk.hke.support;

public final class NullChecks {
    public static <T> T requireNonNull(T obj, Object msg) {
        if (obj == null) {
            throw new NullPointerException(String.valueOf(msg));
        }
        return obj;
    }
}
