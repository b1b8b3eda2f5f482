package cn.com.lorvatix.sdk.hke;

/**
 * Receives one request's outcome on the main thread: the value, or the error that stopped it.
 */
public interface Callback<T> {
    void onResult(T result);

    void onError(HKEException exception);
}
