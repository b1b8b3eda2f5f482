/*
 * Forwards an HKEException from the InitRequest queued with a sessionId to Callback.onError,
 * skipped for a null callback.
 */
package cn.com.lorvatix.sdk.hke;

public final class EncryptedRandomWithFieldErrorHandler implements Result.ErrorCallback {
    public final Callback callback;

    public EncryptedRandomWithFieldErrorHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(HKEException error) {
        if (this.callback != null) this.callback.onError(error);
    }
}
