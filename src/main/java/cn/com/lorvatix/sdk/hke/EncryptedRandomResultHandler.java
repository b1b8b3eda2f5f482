/*
 * Passes the String from the InitRequest queued without a sessionId to Callback.onResult, skipped
 * for a null callback.
 */
package cn.com.lorvatix.sdk.hke;

public final class EncryptedRandomResultHandler implements Result.SuccessCallback<String> {
    public final Callback callback;

    public EncryptedRandomResultHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(String random) {
        if (this.callback != null) this.callback.onResult(random);
    }
}
