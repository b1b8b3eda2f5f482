/*
 * Passes the bytes from the EncryptDataTask queued by decryptSM2Envelope to Callback.onResult,
 * skipped for a null callback.
 */
package cn.com.lorvatix.sdk.hke;

public final class DecryptEnvelopeResultHandler implements Result.SuccessCallback<byte[]> {
    public final Callback callback;

    public DecryptEnvelopeResultHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(byte[] result) {
        if (this.callback != null) this.callback.onResult(result);
    }
}
