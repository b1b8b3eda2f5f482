/*
 * Forwards an HKEException from the ServerRandomTask queued with a sessionId to Callback.onError,
 * skipped for a null callback.
 */
package cn.com.lorvatix.sdk.hke;

public final class RandomWithFieldErrorHandler implements Result.ErrorCallback {
    public final Callback callback;

    public RandomWithFieldErrorHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(HKEException error) {
        if (this.callback != null) this.callback.onError(error);
    }
}
