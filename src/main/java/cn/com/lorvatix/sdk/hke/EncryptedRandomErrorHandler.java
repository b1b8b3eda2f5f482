/*
 * Forwards an HKEException from the InitRequest queued without a sessionId to Callback.onError,
 * skipped for a null callback.
 */
package cn.com.lorvatix.sdk.hke;

public final class EncryptedRandomErrorHandler implements Result.ErrorCallback {
    public final Callback callback;

    public EncryptedRandomErrorHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(HKEException error) {
        if (this.callback != null) this.callback.onError(error);
    }
}
