/*
 * Single-method supplier of a value, wrapped by Lazy to compute it once.
 */
package cn.com.lorvatix.sdk.hke.support;

public interface Provider<T> {
    T get();
}
