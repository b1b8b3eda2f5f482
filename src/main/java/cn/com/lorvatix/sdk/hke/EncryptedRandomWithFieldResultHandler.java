/*
 * Passes the String from the InitRequest queued with a sessionId to Callback.onResult. It is
 * skipped when the callback is null.
 */
package cn.com.lorvatix.sdk.hke;

public final class EncryptedRandomWithFieldResultHandler implements Result.SuccessCallback<String> {
    public final Callback callback;

    public EncryptedRandomWithFieldResultHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(String random) {
        if (this.callback != null) this.callback.onResult(random);
    }
}
