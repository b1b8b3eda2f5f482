/*
 * Forwards an HKEException from the ProcessDataTask queued by encryptSM2Envelope to
 * Callback.onError, skipped for a null callback.
 */
package cn.com.lorvatix.sdk.hke;

public final class EncryptEnvelopeErrorHandler implements Result.ErrorCallback {
    public final Callback callback;

    public EncryptEnvelopeErrorHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(HKEException error) {
        if (this.callback != null) this.callback.onError(error);
    }
}
