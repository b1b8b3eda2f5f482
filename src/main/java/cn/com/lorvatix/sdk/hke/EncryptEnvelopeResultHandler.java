/*
 * Passes the bytes from the ProcessDataTask queued by encryptSM2Envelope to Callback.onResult,
 * skipped for a null callback.
 */
package cn.com.lorvatix.sdk.hke;

public final class EncryptEnvelopeResultHandler implements Result.SuccessCallback<byte[]> {
    public final Callback callback;

    public EncryptEnvelopeResultHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(byte[] result) {
        if (this.callback != null) this.callback.onResult(result);
    }
}
