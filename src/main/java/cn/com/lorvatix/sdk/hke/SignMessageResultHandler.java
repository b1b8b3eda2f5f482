/*
 * Passes the signature String from the CryptoRequest queued by signMessageWithBusinessMessage to
 * Callback.onResult, skipped when null.
 */
package cn.com.lorvatix.sdk.hke;

public final class SignMessageResultHandler implements Result.SuccessCallback<String> {
    public final Callback callback;

    public SignMessageResultHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(String signature) {
        if (this.callback != null) this.callback.onResult(signature);
    }
}
