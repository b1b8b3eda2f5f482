/*
 * Forwards an HKEException from the authenticate task to Callback.onError, and does nothing when
 * the callback is null.
 */
package cn.com.lorvatix.sdk.hke;

public final class AuthenticateErrorHandler implements Result.ErrorCallback {
    public final Callback callback;

    public AuthenticateErrorHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(HKEException error) {
        if (this.callback != null) this.callback.onError(error);
    }
}
