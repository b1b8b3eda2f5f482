/*
 * Forwards an HKEException from the batch sign task to Callback.onError, and does nothing for a
 * null callback.
 */
package cn.com.lorvatix.sdk.hke;

public final class BatchSignErrorHandler implements Result.ErrorCallback {
    public final Callback callback;

    public BatchSignErrorHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(HKEException error) {
        if (this.callback != null) this.callback.onError(error);
    }
}
