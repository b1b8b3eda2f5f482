/*
 * Memoizing Provider wrapper. The first get calls the wrapped provider under a lock, caches the
 * result and drops the provider. Later gets read the volatile value without locking.
 */
package cn.com.lorvatix.sdk.hke.support;

public final class Lazy<T> implements Provider<T> {
    /**
     * A private sentinel, so a null result is cached like any other value.
     */
    public static final Object UNINITIALIZED = new Object();
    public volatile Provider<T> provider;
    public volatile Object value = UNINITIALIZED;

    public Lazy(Provider<T> provider) {
        this.provider = provider;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final T get() {
        Object result = value;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = value;
                if (result == UNINITIALIZED) {
                    result = provider.get();
                    Object currentValue = value;
                    // A reentrant call from provider.get() on the same thread can store a value
                    // first. If that value differs from this result, the cycle is reported instead
                    // of being overwritten.
                    if (currentValue != UNINITIALIZED && currentValue != result) {
                        throw new IllegalStateException("Circular dependency");
                    }
                    value = result;
                    // Dropping provider lets it be garbage collected; it is never needed again
                    // because value is no longer UNINITIALIZED.
                    provider = null;
                }
            }
        }
        return (T) result;
    }
}
