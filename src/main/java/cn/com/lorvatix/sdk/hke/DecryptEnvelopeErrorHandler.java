/*
 * Forwards an HKEException from the EncryptDataTask queued by decryptSM2Envelope to
 * Callback.onError, skipped for a null callback.
 */
package cn.com.lorvatix.sdk.hke;

public final class DecryptEnvelopeErrorHandler implements Result.ErrorCallback {
    public final Callback callback;

    public DecryptEnvelopeErrorHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(HKEException error) {
        if (this.callback != null) this.callback.onError(error);
    }
}
