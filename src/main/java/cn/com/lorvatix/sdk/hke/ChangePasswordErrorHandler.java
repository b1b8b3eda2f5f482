/*
 * Forwards an HKEException from the ClearTask queued by changeShieldPassword to Callback.onError,
 * skipped for a null callback.
 */
package cn.com.lorvatix.sdk.hke;

public final class ChangePasswordErrorHandler implements Result.ErrorCallback {
    public final Callback callback;

    public ChangePasswordErrorHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(HKEException error) {
        if (this.callback != null) this.callback.onError(error);
    }
}
