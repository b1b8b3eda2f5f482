/*
 * Forwards an HKEException from the ServerRandomTask queued without a sessionId to
 * Callback.onError, skipped when null.
 */
package cn.com.lorvatix.sdk.hke;

public final class RandomErrorHandler implements Result.ErrorCallback {
    public final Callback callback;

    public RandomErrorHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(HKEException error) {
        if (this.callback != null) this.callback.onError(error);
    }
}
