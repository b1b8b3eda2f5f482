/*
 * Forwards an HKEException from the CryptoRequest queued by signMessageWithBusinessMessage to
 * Callback.onError, skipped when null.
 */
package cn.com.lorvatix.sdk.hke;

public final class SignMessageErrorHandler implements Result.ErrorCallback {
    public final Callback callback;

    public SignMessageErrorHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(HKEException error) {
        if (this.callback != null) this.callback.onError(error);
    }
}
