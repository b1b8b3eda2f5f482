/*
 * Carries either a value or an HKEException, with the other field left null, and declares the
 * callbacks through which tasks report each outcome.
 */
package cn.com.lorvatix.sdk.hke;

public final class Result<T> {
    public final HKEException error;
    public final T value;

    public interface ErrorCallback {
        void onError(HKEException exception);
    }

    public interface SuccessCallback<T> {
        void onSuccess(T value);
    }

    public Result(T value) {
        this.value = value;
        this.error = null;
    }

    public Result(HKEException exception) {
        this.value = null;
        this.error = exception;
    }
}
